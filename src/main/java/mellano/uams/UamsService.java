/*
 * Memberless marker type that UamsSystem's service lookups return, by name or by index.
 */
package mellano.uams;

public interface UamsService {

}
