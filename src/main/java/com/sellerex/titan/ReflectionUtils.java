/*
 * Reads a public static field, or calls a public one-argument static method, of a class given by
 * its fully qualified name.
 */
package com.sellerex.titan;

/**
 * Reaches classes by name, so that optional ones may be missing from the build. Any failure gives
 * null.
 */
public class ReflectionUtils {
    public static Object getStaticFieldValue(String className, String fieldName) {
        try {
            // getField finds only public fields, inherited ones included; a missing class or field
            // or an access error ends in the catch.
            return Class.forName(className).getField(fieldName).get(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static Object callStaticMethod(String className, String methodName, Class<?> parameterType, Object argument) {
        try {
            // The parameter type must match the declared one exactly for getMethod to find it. A
            // void method also returns null, the same as a failure.
            return Class.forName(className).getMethod(methodName, parameterType).invoke(null, argument);
        } catch (Exception e) {
            return null;
        }
    }
}
