package storage;

/** The message store that AppModule hands to the display controller. */
public class DataStore {
}
