/*
 * Immutable bundle of four values, two StartValue and two EndValue references, stored as given and
 * read through public final fields.
 */
package unnamed;

/** Two start values and two end values kept together (AppUtils.createValueGroup). */
public final class ValueGroup {
    public final StartValue firstStart;
    public final StartValue secondStart;
    public final EndValue firstEnd;
    public final EndValue secondEnd;

    public ValueGroup(StartValue firstStart, StartValue secondStart, EndValue firstEnd, EndValue secondEnd) {
        this.firstStart = firstStart;
        this.secondStart = secondStart;
        this.firstEnd = firstEnd;
        this.secondEnd = secondEnd;
    }
}
