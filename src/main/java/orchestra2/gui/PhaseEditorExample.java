package orchestra2.gui;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.JFrame;

import orchestra2.kernel.IO;
import orchestra2.kernel.OrchestraReader;
import orchestra2.kernel.ReadException;

/**
 * Shows the phase editor for a phases file: java orchestra2.gui.PhaseEditorExample file [phase parent].
 * The phases are written to standard output, then the conversion factor from parent to phase.
 */
public class PhaseEditorExample {

    public static void main(String[] arg) throws IOException, ReadException {
        ReactionDatabase rdb;
        try (OrchestraReader in = OrchestraReader.getOrchestraFileReader(null, arg[0])) {
            rdb = new ReactionDatabase(in);
        }
        PhaseEditor editor = new PhaseEditor(rdb);
        try (OrchestraReader in = OrchestraReader.getOrchestraFileReader(null, arg[0])) {
            editor.readPhasesFromFile(in);
        }
        editor.initialiseRightPanel();
        JFrame frame = new JFrame("Phases of " + arg[0]);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(editor.getPanel());
        frame.setSize(800, 500);
        frame.setVisible(true);
        Writer out = new OutputStreamWriter(System.out);
        editor.write(out);
        out.flush();
        if (arg.length > 2)
            IO.println(editor.getConversionFactorExpression(arg[1], arg[2]));
    }
}
