/*
 * Returns true only when curios is true and accessories and bridge are not both true.
 */
package net.teldania.invtools.integration;

final class IntegrationPolicy {
    static boolean useIndependentCurios(boolean curios, boolean accessories, boolean bridge) {
        return curios && (!accessories || !bridge);
    }

    private IntegrationPolicy() {
    }
}
