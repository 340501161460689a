package orchestra2.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Finds the entities of a phase. Each entity is a row of name, phase and reaction.
 */
class EntityFinder {
    final List<String[]> entities = new ArrayList<>();

    /**
     * All entities for the phase name "all", in any case.
     */
    List<String[]> find(String phase) {
        if (phase.equalsIgnoreCase("all"))
            return new ArrayList<>(entities);
        return entities.stream().filter(e -> e[1].equals(phase)).collect(Collectors.toList());
    }
}
