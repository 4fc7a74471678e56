/*
 * Declares an empty abstract class with no members or methods.
 */
package com.tencent.mna.base.utils;

public abstract class ReservedStubR {

}
