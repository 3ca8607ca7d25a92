/*
 * Declares an empty abstract class that has no fields or methods.
 */
package com.dranovio.exhibitor;

public abstract class AbstractPlaceholder
{
}
