/*
 * Stand-in for the Burstly ads SDK (see Burstly): an ad event.
 */
package com.burstly.lib.conveniencelayer.events;

public class AdShowEvent {
}
