package orchestra2.tasks;

/**
 * A second calculator pool of the concert.
 */
class TCalculatorPool extends CalculatorPool {

	TCalculatorPool(ConcertBase concert) {
		super(concert);
	}
}
