/*
 * Holds the product version string as a public constant.
 */
package com.norsavia.utils;

import java.io.Serializable;

public class ProductInfo implements Serializable
{
	public final static String VERSION = "2.11.10";
}
