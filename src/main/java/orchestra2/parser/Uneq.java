package orchestra2.parser;

/**
 * An unknown and the equation whose value it must bring to zero.
 */
public class Uneq {
	public final Var unknown, equation;

	public Uneq(Var unknown, Var equation) {
		this.unknown = unknown;
		this.equation = equation;
	}
}
