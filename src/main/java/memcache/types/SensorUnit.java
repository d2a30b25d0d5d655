/*
 * Enumerates thirteen measurement-unit constants, including none for the unit-less case.
 */
package memcache.types;

public enum SensorUnit {
    none, m_s2, rad_s, deg_s, u_tesla, deg, kg, g, N, lb, dBA, s, ms
}
