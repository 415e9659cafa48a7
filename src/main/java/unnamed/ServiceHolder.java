/*
 * Mutable holder for a single ServiceHandle, null until assigned.
 */
package unnamed;

public final class ServiceHolder {

  public ServiceHandle service;
}
