/*
 * Wraps a database-backed calculator built in the constructor and forwards calculate to it,
 * returning its kilobyte total and passing on any exception.
 */
package gr.mivilin.usecase.sync.calculateBinaryData;

public class BinaryDataCalculationProcess implements IBinaryDataCalculationProcess {

    private final BinaryDataCalculatorTemplate mBinaryDataCalculator;

    public BinaryDataCalculationProcess() {
        mBinaryDataCalculator = new BinaryDataCalculator();
    }

    @Override
    public int calculate() throws Exception {
        return mBinaryDataCalculator.calculate();
    }
}
