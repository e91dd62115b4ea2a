/*
 * Holds one timestamped double sample; it counts as bad exactly when DoubleMath.IsBad reports its
 * value bad, with no separate status.
 */
package com.norsavia.common;

import com.norsavia.utils.DoubleMath;

import java.io.Serializable;

public class DoubleData implements Serializable {

	private static final long serialVersionUID = 1L;

	public long timestamp;
	public double value = 0.0;

	public DoubleData(long timestamp, double value) {
		this.timestamp = timestamp;
		this.value = value;
	}

	public boolean isBad() {
		return DoubleMath.IsBad(value);
	}

}
