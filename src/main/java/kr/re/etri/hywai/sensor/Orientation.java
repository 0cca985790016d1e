/*
 * Holds three public orientation values, one per x, y, z axis.
 */
package kr.re.etri.hywai.sensor;

public class Orientation {

	public float x;

	public float y;

	public float z;
}
