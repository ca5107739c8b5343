/*
 * Mutable holder for three public integer coordinates.
 */
package com.bravano.vvportal.geometry;

public class Vector3D {
    public int x, y, z;

    public Vector3D(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
