// Stand-in for the imaging toolkit's codecs options: the load settings a caller sets.
package belvira.codecs;

public class CodecsOptions {
	/**
	 * Settings for loading an image.
	 */
	public static class LoadOptions {
		boolean _allPages;
		int _resolution;
		int _xResolution;
		int _yResolution;

		public void setAllPages(boolean value) {
			_allPages = value;
		}

		public void setResolution(int value) {
			_resolution = value;
		}

		public void setXResolution(int value) {
			_xResolution = value;
		}

		public void setYResolution(int value) {
			_yResolution = value;
		}

		LoadOptions copy() {
			LoadOptions result = new LoadOptions();
			result._allPages = _allPages;
			result._resolution = _resolution;
			result._xResolution = _xResolution;
			result._yResolution = _yResolution;
			return result;
		}
	}

	/**
	 * Settings for documents that are rasterized on load.
	 */
	public static class RasterizeDocumentOptions {
		LoadOptions _load = new LoadOptions();

		public LoadOptions getLoad() {
			return _load;
		}
	}

	private LoadOptions _load = new LoadOptions();
	private RasterizeDocumentOptions _rasterizeDocument = new RasterizeDocumentOptions();

	public LoadOptions getLoad() {
		return _load;
	}

	public RasterizeDocumentOptions getRasterizeDocument() {
		return _rasterizeDocument;
	}

	@Override
	public CodecsOptions clone() {
		CodecsOptions result = new CodecsOptions();
		result._load = _load.copy();
		result._rasterizeDocument._load = _rasterizeDocument._load.copy();
		return result;
	}
}
