/*
 * Abstract base class that implements Factory and adds no members of its own.
 */
package unnamed;

public abstract class AbstractFactory implements Factory {}
