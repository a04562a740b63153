/*
 * Empty class with no members; VehicleData.vehicleItems is typed as an array of it.
 */
package com.peldera.tatatouch;

public class Placeholder {
}
