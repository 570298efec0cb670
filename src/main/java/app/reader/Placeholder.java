/*
 * Empty class with no fields or methods.
 */
package app.reader;

class Placeholder
{
}
