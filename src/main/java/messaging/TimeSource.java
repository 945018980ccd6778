/*
 * Declares no fields or methods; Clock's provider creates its instances.
 */
package messaging;

public class TimeSource {
}
