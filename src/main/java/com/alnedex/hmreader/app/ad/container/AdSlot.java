/*
 * Marker interface with no members; implementing it adds no methods.
 */
package com.alnedex.hmreader.app.ad.container;

public interface AdSlot {
}
