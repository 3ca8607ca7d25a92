/*
 * Declares an empty abstract class that can only serve as a superclass.
 */
package com.dranovio.exhibitor;

public abstract class AbstractBase {
}
