/*
 * Tests calculators read from small text files in a temporary working directory: a weak acid
 * solved for pH through its balance, one with only derived values, and one whose equation has no
 * real root. All tests share a pool holding these three and a node type built from their global
 * variables. They check solving, copying, failed solves, stop requests, messages that name a bad
 * file, and that thread count and fallback nodes leave results unchanged.
 */
package orchestra2.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import orchestra2.calculator.Calculator;
import orchestra2.calculator.SimpleCalculator;
import orchestra2.kernel.FileBasket;
import orchestra2.kernel.IO;
import orchestra2.kernel.ReadException;
import orchestra2.kernel.StopFlag;
import orchestra2.node.Node;
import orchestra2.node.NodeType;

class CalculatorTest {
	/**
	 * The Uneq line pairs the unknown pH with the equation balance, which is zero when H = A + OH.
	 */
	static final String ACID = "A weak acid.\nVar: T 0.01\nVar: pH 7\nCalc: Ka = 10^-4.75\nCalc: H = 10^-pH\n"
			+ "Calc: A = T*Ka/(Ka + H)\nCalc: OH = 1e-14/H\nCalc: balance = log(H) - log(A + OH)\n"
			+ "Global: T\nUneq: pH balance\n";
	@TempDir
	Path dir;
	ConcertBase concert = new ConcertBase();
	CalculatorPool pool = new CalculatorPool(concert);
	NodeType nodeType = new NodeType();

	@BeforeEach
	void setUp() throws Exception {
		IO.modal = false;
		FileBasket.setWorkingDirectory(dir.toString());
		Files.writeString(dir.resolve("acid.txt"), ACID);
		Files.writeString(dir.resolve("derived.txt"), "var: pH 2\nCALC: pOH = 14 - pH\nGlobal: pH\nGlobal: pOH\n");
		// x^2 + 1 is never zero for a real x, so solving this calculator always fails.
		Files.writeString(dir.resolve("noroot.txt"), "Var: x 1\nCalc: f = x^2 + 1\nUneq: x f\n");
		for (String name : new String[] { "acid", "derived", "noroot" })
			pool.addCalculator(name, name + ".txt", "", "");
		pool.initialise();
		nodeType.useAllGlobalCalculatorVariables(pool);
	}

	/**
	 * Arguments come in pairs of column index and value, so node(3, 0.5) sets column 3 to 0.5.
	 */
	Node node(double... values) {
		Node n = new Node(nodeType);
		for (int i = 0; i < values.length; i += 2)
			n.setvalue((int) values[i], values[i + 1]);
		return n;
	}

	double get(Node n, String name) {
		return n.getvalue(nodeType.index(name));
	}

	@Test
	void solvingAndSimpleCalculators() throws Exception {
		Calculator acid = pool.getCalculator("acid");
		// The clone is made before the solve, and its pH is still the starting 7 afterwards, so
		// solving the original leaves the clone's variables as they were.
		Calculator copy = acid.clone();
		Node n = node(nodeType.index("T"), 0.001);
		assertTrue(acid.calculate(n, new StopFlag()));
		// With T = 0.001 and Ka = 10^-4.75, H solves H^2 + Ka·H - Ka·T = 0 to about 1.25e-4, which
		// is pH 3.90.
		assertEquals(3.90, get(n, "pH"), 0.01);
		assertEquals(7, copy.vars.get("pH").getValue());
		// "derived" has no Uneq line; it reads the pH just solved from the same node and gives pOH
		// = 14 - pH.
		assertInstanceOf(SimpleCalculator.class, pool.getCalculator("derived"));
		assertTrue(pool.getCalculator("derived").calculate(n, new StopFlag()));
		assertEquals(14 - get(n, "pH"), get(n, "pOH"), 1e-12);
	}

	@Test
	void failingSolveLeavesTheNode() throws Exception {
		Node n = node(nodeType.index("x"), 1);
		// The failed solve returns false and leaves x in the node at its starting 1.
		assertFalse(pool.getCalculator("noroot").calculate(n, new StopFlag()));
		assertEquals(1, get(n, "x"));
		StopFlag stopped = new StopFlag();
		stopped.pleaseStop("test");
		// A flag set to stop before the call makes calculate throw ExitException instead of
		// returning a result.
		assertThrows(orchestra2.kernel.ExitException.class, () -> pool.getCalculator("acid").calculate(n, stopped));
	}

	@Test
	void badCalculatorFilesNameTheFile() throws Exception {
		Files.writeString(dir.resolve("bad.txt"), "Var: x 1\nCalc: y = x +* 2\n");
		Files.writeString(dir.resolve("unknown.txt"), "Var: x 1\nCalc: y = x + z\n");
		for (String name : new String[] { "bad", "unknown", "missing" }) {
			CalculatorPool one = new CalculatorPool(concert);
			one.addCalculator(name, name + ".txt", "", "");
			// "missing" has no file at all; each of the three must fail in initialise with a
			// message naming its file.
			ReadException e = assertThrows(ReadException.class, one::initialise);
			assertTrue(e.getMessage().contains(name + ".txt"), e.getMessage());
		}
	}

	@Test
	void oneAndTwoThreadsGiveTheSameNodes() throws Exception {
		List<List<Node>> results = new ArrayList<>();
		for (int threads = 1; threads <= 2; threads++) {
			ArrayList<Node> nodes = new ArrayList<>();
			int t = nodeType.index("T"), pH = nodeType.index("pH");
			// the middle nodes fail from their own start and are solved from another node's unknowns
			nodes.add(node(t, 0.01, pH, 7));
			nodes.add(node(t, 0.001, pH, 1000));
			nodes.add(node(t, 0.002, pH, 1000));
			nodes.add(node(t, 0.005, pH, 7));
			// Both runs use the same calculator object and memory option 0, with a new manager for
			// each thread count.
			new CalculationThreadManager(threads, pool.getCalculator("acid"), new StopFlag(), 0).processNodes(nodes);
			results.add(nodes);
		}
		for (int i = 0; i < 4; i++)
			assertEquals(get(results.get(0).get(i), "pH"), get(results.get(1).get(i), "pH"), 1e-9);
		// The second node starts at pH 1000 and still ends at the acid's pH for T = 0.001, about
		// 3.90.
		assertEquals(3.90, get(results.get(1).get(1), "pH"), 0.01);
	}

	@Test
	void aFirstNodeThatFailsIsSolvedFromTheFallbackNode() throws Exception {
		Calculator acid = pool.getCalculator("acid");
		int t = nodeType.index("T"), pH = nodeType.index("pH");
		Node solved = node(t, 0.01, pH, 7);
		assertTrue(acid.calculate(solved, new StopFlag()));
		// Options 0 and 2 are passed straight to calculateAllNodesSingleThread, while the manager
		// itself was made with option 0.
		for (int option : new int[] { 0, 2 }) {
			ArrayList<Node> nodes = new ArrayList<>(List.of(node(t, 0.001, pH, 1000), node(t, 0.01, pH, 7)));
			CalculationThreadManager manager = new CalculationThreadManager(1, acid, new StopFlag(), 0);
			// The failing node comes first, so no earlier node in the list can give it a start;
			// the node solved before is passed as the fallback and must bring it to pH 3.90.
			assertTrue(manager.calculateAllNodesSingleThread(nodes, option, solved), "option " + option);
			assertEquals(3.90, get(nodes.get(0), "pH"), 0.01);
		}
	}
}
