package barricade.init;

/**
 * The musics: names in the current language and their sound ids.
 */
public class MusicsInfo {

	public String[] getMusicStrings() {
		throw new UnsupportedOperationException();
	}

	public String[] getMusicKeys() {
		throw new UnsupportedOperationException();
	}
}
