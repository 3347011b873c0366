package stats;

import java.util.ArrayDeque;

/**
 * Average of the last {@code size} values added, 0 while none has been added. Values are added on
 * one thread and read on another, so both methods are synchronized.
 */
public class MovingAverage {

    private final int size;
    private final ArrayDeque<Double> values = new ArrayDeque<>();
    private double sum;

    public MovingAverage(int size) {
        this.size = size;
    }

    public synchronized void add(double value) {
        values.addLast(value);
        sum += value;
        if (values.size() > size) {
            sum -= values.removeFirst();
        }
    }

    public synchronized double getAverage() {
        return values.isEmpty() ? 0 : sum / values.size();
    }
}
