/*
 * Tests reading and running concerts built from XML. Each test writes calculator, node and file
 * fixtures into a fresh temporary working directory. It then reads a concert whose tasks are
 * spliced into a fixed frame holding one calculator and one node pool. One test runs a whole
 * concert and checks its output and file effects, another drives a task group directly with a
 * counting task, and the last checks that read and run errors name the offending element or file.
 */
package orchestra2.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

import orchestra2.kernel.FileBasket;
import orchestra2.kernel.IO;
import orchestra2.kernel.ReadException;

class ConcertTest {
	@TempDir
	Path dir;

	@BeforeEach
	void setUp() throws Exception {
		IO.modal = false;
		// Relative names such as acid.txt in the concert XML resolve against the temporary
		// directory only because of this.
		FileBasket.setWorkingDirectory(dir.toString());
		Files.writeString(dir.resolve("acid.txt"), CalculatorTest.ACID);
		Files.writeString(dir.resolve("nodes.txt"), "T\n0.01\n0.001\n");
		// The file must exist so the remove action below has something to delete.
		Files.writeString(dir.resolve("old.txt"), "");
	}

	/**
	 * The calculator "acid" and the node pool are always declared before the given task XML, so
	 * task elements can refer to them.
	 */
	ConcertBase read(String tasks) throws Exception {
		Files.writeString(dir.resolve("concert.xml"), "<Concert><Calculator Name=\"acid\" File=\"acid.txt\"/>"
				+ "<NodePool File=\"nodes.txt\"/>" + tasks + "</Concert>");
		ConcertBase concert = new ConcertBase();
		concert.readFromXML(null, "concert.xml");
		return concert;
	}

	@Test
	void runsAConcert() throws Exception {
		ConcertBase concert = read("<TaskGroup Name=\"steps\" Repeat=\"2\">"
				+ "<CalculateTask Name=\"solve\" Calculator=\"acid\" Threads=\"2\"/>"
				+ "<FileOutputTask Name=\"out\" File=\"out.txt\" Variables=\"T pH\"/></TaskGroup>"
				+ "<CloseTask Name=\"close\"><SubTask>out</SubTask></CloseTask>"
				+ "<FileTask Name=\"make\" File=\"new.txt\" Action=\"create\"/>"
				+ "<FileTask Name=\"clean\" File=\"old.txt\" Action=\"remove\"/>");
		concert.run();
		List<String> lines = Files.readAllLines(dir.resolve("out.txt"));
		// Two repeats give five lines: the header at index 0 and value rows at indices 2 and 4.
		assertEquals(5, lines.size());
		// Runs of spaces are collapsed so column padding does not affect the check.
		assertEquals("T pH", lines.get(0).trim().replaceAll("\\s+", " "));
		for (int line : new int[] { 2, 4 }) {
			String[] values = lines.get(line).trim().split("\\s+");
			assertEquals(0.001, Double.parseDouble(values[0]), 1e-12);
			assertEquals(3.90, Double.parseDouble(values[1]), 0.01);
		}
		assertTrue(Files.exists(dir.resolve("new.txt")));
		assertFalse(Files.exists(dir.resolve("old.txt")));
		// the closed output task can no longer write
		assertThrows(ReadException.class, () -> concert.allTasks.get("out").perform(new TaskRunner(null)));
	}

	/**
	 * Asks the runner's stop flag to stop on its fifth perform, so a stop can be seen ending a
	 * group's repeats early.
	 */
	static class Counter extends Task {
		int performs = 0;

		Counter() {
			super("count", "Counter", null);
		}

		@Override
		boolean perform(TaskRunner taskRunner) {
			if (++performs == 5)
				taskRunner.stopFlag.pleaseStop("test");
			return true;
		}

		@Override
		void readFromXMLDom(Element e, ConcertBase concert) {
		}
	}

	@Test
	void taskGroupRepeatsUntilStopped() throws Exception {
		TaskGroup group = new TaskGroup("group", null);
		Counter counter = new Counter();
		group.tasks.add(counter);
		group.repeat = 3;
		TaskRunner runner = new TaskRunner(group);
		assertTrue(group.perform(runner));
		assertEquals(3, counter.performs);
		// The runner's timestep advances once per repetition, giving 3 after three repeats.
		assertEquals(3, runner.timestep);
		// The counter is already at 3, so the stop comes two performs in; perform then returns
		// false, and the count ends at 5, not 13.
		group.repeat = 10;
		assertFalse(group.perform(runner));
		assertEquals(5, counter.performs);
	}

	@Test
	void errorsNameTheCulprit() throws Exception {
		// Each pair is bad task XML and the name the error must contain: an unknown subtask, an
		// unknown element and an undeclared calculator.
		String[][] cases = { { "<CloseTask Name=\"c\"><SubTask>later</SubTask></CloseTask>", "later" },
				{ "<Sing Name=\"s\"/>", "Sing" },
				{ "<CalculateTask Name=\"c\" Calculator=\"base\"/>", "base" } };
		for (String[] c : cases) {
			ReadException e = assertThrows(ReadException.class, () -> read(c[0]));
			assertTrue(e.getMessage().contains(c[1]), e.getMessage());
		}
		// Reading still succeeds, but run reports the calculator failure on standard output
		// instead of throwing, and the file task never runs.
		Files.move(dir.resolve("acid.txt"), dir.resolve("moved.txt"));
		ConcertBase concert = read("<FileTask Name=\"make\" File=\"new.txt\" Action=\"create\"/>");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			concert.run();
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().startsWith("Sorry something went wrong initialising a calculator: "));
		assertTrue(printed.toString().contains("acid.txt"));
		assertFalse(Files.exists(dir.resolve("new.txt")));

		Files.move(dir.resolve("moved.txt"), dir.resolve("acid.txt"));
		Files.delete(dir.resolve("nodes.txt"));
		// The method reference evaluates read("") at once, so reading succeeds and the missing
		// node file only fails in run.
		ReadException e = assertThrows(ReadException.class, read("")::run);
		assertTrue(e.getMessage().contains("nodes.txt"));
	}
}
