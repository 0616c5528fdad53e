/*
 * STAND-IN for the phone's IR emitter: Robolectric publishes no consumer_ir service. With this
 * shadow the manager is made without looking the service up; it has an emitter unless a test says
 * otherwise, and records each transmission instead of sending it.
 */
package gartavio.samsung.smart.tv.remote.control.stubs;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(ConsumerIrManager.class)
public class ShadowConsumerIrManager {

    public static final class Transmission {
        public final int frequency;
        public final int[] pattern;

        Transmission(int frequency, int[] pattern) {
            this.frequency = frequency;
            this.pattern = pattern.clone();
        }
    }

    public static final List<Transmission> transmissions = new CopyOnWriteArrayList<>();
    private static volatile boolean hasIrEmitter = true;

    public static void setHasIrEmitter(boolean value) {
        hasIrEmitter = value;
    }

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected boolean hasIrEmitter() {
        return hasIrEmitter;
    }

    @Implementation
    protected void transmit(int carrierFrequency, int[] pattern) {
        transmissions.add(new Transmission(carrierFrequency, pattern));
    }

    public static void reset() {
        transmissions.clear();
        hasIrEmitter = true;
    }
}
