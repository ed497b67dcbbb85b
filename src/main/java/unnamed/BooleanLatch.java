/*
 * Passes one boolean from a dialog button to whichever thread awaits its one-count latch; the
 * value starts as false.
 */
package unnamed;

import java.util.concurrent.CountDownLatch;

final class BooleanLatch {
    boolean value;
    final CountDownLatch latch;

    BooleanLatch() {
        this.value = false;
        this.latch = new CountDownLatch(1);
    }

    final void setValue(boolean value) {
        // Written before the count-down, so a waiter released by the latch reads the new value.
        this.value = value;
        this.latch.countDown();
    }
}
