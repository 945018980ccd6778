package app.data;

// The possible types of tests
public enum TestType {

	/**
	 * The constants are lowercase, so name() and valueOf() use exactly these spellings.
	 */
	bff, carattere, cognitivo, psicologico, emotivo, newcustom, custom
}
