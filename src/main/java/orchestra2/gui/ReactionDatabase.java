/*
 * Scans a text for @entity definitions and gives each one's first three parameters to the finder
 * as a name, phase and reaction row.
 */
package orchestra2.gui;

import java.io.IOException;

import orchestra2.kernel.OrchestraReader;
import orchestra2.kernel.ParameterList;

/**
 * The entities read from @entity(name, phase, reaction) definitions; other text is skipped.
 */
class ReactionDatabase {
    EntityFinder finder = new EntityFinder();

    ReactionDatabase(OrchestraReader in) throws IOException {
        int b;
        while ((b = in.read()) != -1) {
            // readWord stops before the ( delimiter, so ParameterList starts right at it; a list
            // of fewer than three parameters makes get throw.
            if (b == '@' && in.readWord().equalsIgnoreCase("entity")) {
                ParameterList data = new ParameterList(in);
                finder.entities.add(new String[]{data.get(0), data.get(1), data.get(2)});
            }
        }
    }
}
