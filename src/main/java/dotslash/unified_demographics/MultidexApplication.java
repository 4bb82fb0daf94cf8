/*
 * Declares an empty class with no fields, methods or superclass.
 */
package dotslash.unified_demographics;

public class MultidexApplication
{
}
