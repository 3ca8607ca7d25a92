/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.dranovio.exhibitor;

public abstract class ScannerBase
{
}
