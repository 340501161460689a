/*
 * Tests the reader on three kinds of input. The first is a file whose @class definitions are
 * expanded where they are used, including nested and repeated use. The second is a concert path
 * that does not exist. The third is a string read word by word, with a parameter list in
 * parentheses.
 */
package orchestra2.kernel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import orchestra2.tasks.ConcertBase;

class OrchestraReaderTest {

	@Test
	void expandsObjectsUsedTwiceAndNested(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("objects.txt");
		Files.writeString(file, "@class: ten(x) { 10^x }\n@class: pair(a, b) { a @ten(b) }\n"
				+ "first @pair(one, 2) then @ten(-3) x@y.z\n");
		OrchestraReader in = OrchestraReader.getExpandingFileReader(new FileID(null, file.toString()));
		assertEquals("\n\nfirst  one  10^2   then  10^-3  x@y.z", String.join("\n", in.lines().toList()));
	}

	@Test
	void missingConcertFileIsAReadException(@TempDir Path dir) {
		ReadException e = assertThrows(ReadException.class,
				() -> new ConcertBase().readFromXML(null, dir.resolve("none.xml").toString()));
		assertTrue(e.getMessage().contains("none.xml"));
	}

	@Test
	void wordsEndAtDelimitersAndParametersKeepParentheses() throws IOException {
		OrchestraReader in = new OrchestraReader(new StringReader("@phase(a, f(2*(x+1)) ,b) HSize: 12 x"));
		in.read();
		assertEquals("phase", in.readWord());
		ParameterList p = new ParameterList(in);
		assertEquals(3, p.size());
		// Nested parentheses stay within one parameter, and the spaces around b are not part of
		// it.
		assertEquals("f(2*(x+1))", p.get(1));
		assertEquals("b", p.get(2));
		assertEquals("HSize:", in.readWord());
		assertEquals(12, in.readInt());
		// x is not a number, so readDouble throws, and the following readWord returns an empty
		// string.
		assertThrows(IOException.class, in::readDouble);
		assertEquals("", in.readWord());
		assertTrue(in.ready);
	}
}
