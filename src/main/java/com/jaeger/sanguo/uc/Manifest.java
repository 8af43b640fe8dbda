/*
 * Holds one permission name as a compile-time string constant.
 */
package com.jaeger.sanguo.uc;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.qualemex.sample.permission.C2D_MESSAGE";
	}
}
