/*
 * Holds an Omr template's name, id, pages, identifier field, version and auto-estimate flag, and
 * fills Omr fields in from page images. extractInfo sends each Omr field through extractOmrInfo,
 * which finds the bubble grid, marks estimated bubbles as dummy unless a validity check accepts
 * them, and builds one OmrCollection per row. It then chooses one of two paths:
 * extractExtendedInfo for fields with wide text beside the bubbles, which reads per-bubble labels
 * and row notes through OCR and zoning, or recognizeNotes, which reads notes only. save and load
 * move the form through Java serialization plus compression, and each refuses to run while Omr
 * support is locked.
 */
package belvira.forms.processing.omr;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import belvira.ArgumentNullException;
import belvira.ILeadStream;
import belvira.LeadRect;
import belvira.LeadSeekOrigin;
import belvira.LeadStreamFactory;
import belvira.RasterColor;
import belvira.RasterException;
import belvira.RasterImage;
import belvira.RasterRegionCombineMode;
import belvira.RasterSupport;
import belvira.RasterSupportType;
import belvira.forms.common.OmrGrid;
import belvira.forms.common.internal.CryptoHelper;
import belvira.forms.processing.omr.fields.Field;
import belvira.forms.processing.omr.fields.OmrBubble;
import belvira.forms.processing.omr.fields.OmrCollection;
import belvira.forms.processing.omr.fields.OmrField;
import belvira.forms.processing.omr.fields.OmrFieldBubbleLayoutType;
import belvira.forms.processing.omr.fields.OmrFieldOptions;
import belvira.forms.processing.omr.fields.OmrFieldOrientation;
import belvira.imageprocessing.FillCommand;
import belvira.imageprocessing.core.BCZoneInfo;
import belvira.imageprocessing.core.BCZoningCommand;
import belvira.imageprocessing.core.CheckEstimatedOmrValidityCommand;
import belvira.ocr.OcrImageSharingMode;
import belvira.ocr.OcrOmrSensitivity;
import belvira.ocr.OcrPage;
import belvira.ocr.OcrPageCharacters;
import belvira.ocr.OcrWord;
import belvira.ocr.OcrZone;
import belvira.ocr.OcrZoneCharacters;

/**
 * This class manages the workflow represented in form template files.
 */
public class TemplateForm implements ITemplateForm {

	private String _name;

	private Pages _pages;

	/**
	 * Transient, so save does not write it. load copies state into the existing object, which
	 * keeps its own engine. Both OCR paths of extraction read the OCR engine through it.
	 */
	private transient OmrEngine _omrEngine;

	private String _id;

	/**
	 * Set to true by the constructor. When false, extractOmrInfo discards the estimated
	 * rectangles, so the grid is not rebuilt and no bubble is flagged dummy.
	 */
	private boolean _autoEstimateOmr;

	/**
	 * load throws if the stored value differs from LatestVersion.
	 */
	private int _version;

	private FieldId _identifierFieldId;

	/**
	 * Stamped on every new form by the constructor and compared against by load.
	 */
	public static int LatestVersion = 1;

	/**
	 * Gets the template version.
	 */
	int getVersion() {
		return _version;
	}

	/**
	 * Sets the template version.
	 */
	private void setVersion(int value) {
		_version = value;
	}

	/**
	 * Gets the user defined Id of this template form.
	 */
	@Override
	public String getId() {
		return _id;
	}

	@Override
	public void setId(String value) {
		_id = value;
	}

	/**
	 * Gets Omr field selected as an identifier field for current form template.
	 */
	@Override
	public FieldId getIdentifierFieldId() {
		return _identifierFieldId;
	}

	@Override
	public void setIdentifierFieldId(FieldId value) {
		_identifierFieldId = value;
	}

	/**
	 * Gets parent Omr engine object for this template form functions and operations.
	 */
	public OmrEngine getOmrEngine() {
		return _omrEngine;
	}

	public void setOmrEngine(OmrEngine value) {
		_omrEngine = value;
	}

	/**
	 * Gets the template form name.
	 */
	@Override
	public String getName() {
		return _name;
	}

	@Override
	public void setName(String value) {
		_name = value;
	}

	/**
	 * Gets the template form pages collection which includes the recognized fields and zones on this form.
	 */
	@Override
	public Pages getPages() {
		return _pages;
	}

	@Override
	public void setPages(Pages value) {
		_pages = value;
	}

	/**
	 * Specifies whether to automatically estimate undetected Omr marks or columns. 
	 */
	@Override
	public boolean getAutoEstimateMissingOmr() {
		return _autoEstimateOmr;
	}

	@Override
	public void setAutoEstimateMissingOmr(boolean value) {
		_autoEstimateOmr = value;
	}
	
	/**
	 * Creates new TemplateForm object.
	 * 
	 * @param omrEngine Engine object having source engine references as well as other global initialization.
	 */
	public TemplateForm(OmrEngine omrEngine) {
		// The lock check runs before any state is set. After it the form gets the engine,
		// auto-estimation on, an empty Pages owned by this form, and the latest version.
		if(RasterSupport.isLocked(RasterSupportType.OMR))
			throw new RasterException("Omr support is locked.");

		this._omrEngine = omrEngine;
		_autoEstimateOmr = true;
		_pages = new Pages(this);
		setVersion(LatestVersion);
	}

	/**
	 * Draws the outline of a rectangle, one pixel wide.
	 * @param image The image to draw on.
	 * @param rect Rectangle bounds.
	 * @param color Rectangle color.
	 */
	public static void drawRectangle(RasterImage image, LeadRect rect, RasterColor color) {
		// Builds the outline from four one-pixel strips: top, bottom, left and right. The first
		// uses SET, which replaces any existing region, and the rest use OR. One fill paints all
		// four strips, and the region is then emptied so later operations on the image are not
		// clipped to it.
		image.addRectangleToRegion(null, new LeadRect(rect.getLeft(), rect.getTop(), rect.getWidth(), 1), RasterRegionCombineMode.SET);
		image.addRectangleToRegion(null, new LeadRect(rect.getLeft(), rect.getBottom() - 1, rect.getWidth(), 1), RasterRegionCombineMode.OR);
		image.addRectangleToRegion(null, new LeadRect(rect.getLeft(), rect.getTop(), 1, rect.getHeight()), RasterRegionCombineMode.OR);
		image.addRectangleToRegion(null, new LeadRect(rect.getRight() - 1, rect.getTop(), 1, rect.getHeight()), RasterRegionCombineMode.OR);
		FillCommand cmd = new FillCommand();
		cmd.setColor(color);
		cmd.run(image);
		image.makeRegionEmpty();
	}

	/**
	 * Throws for empty bounds. Returns without changing the field when no grid lies in its bounds,
	 * though extractInfo still marks it extracted. The order matters: fields, row count and column
	 * count must be set before isExtendedField and recognizeNotes, which read them.
	 */
	private void extractOmrInfo(OmrField field) {
		if (field.getBounds().isEmpty())
			throw new ArgumentNullException("bounds");

		Page page = getPages().getPage(field.getPageNumber());
		// Now look for Omr grid in the area defined by field.Bounds
		OmrGrid omrGrid = OmrGridHelpers.getOmrGridInArea(field.getBounds(), page);
		if (omrGrid == null)
			return;

		// esitmateGridMarks fills this list. The rectangles it holds afterwards are the only
		// candidates for dummy bubbles below.
		List<LeadRect> dummyRects = new ArrayList<LeadRect>();
		List<LeadRect> estimatedGrid = OmrGridHelpers.esitmateGridMarks(omrGrid, dummyRects);

		CheckEstimatedOmrValidityCommand cmd = new CheckEstimatedOmrValidityCommand();

		// Replacing the list with an empty one skips both the grid rebuild and the dummy flagging.
		if (!_autoEstimateOmr) {
			dummyRects = new ArrayList<LeadRect>();
		}

		// The grid is rebuilt from the estimated marks, and each candidate rectangle is checked on
		// the page image. getValidZones is later read by the same index as dummyRects, so the
		// zones must be added in list order. The image returned by getImage is disposed here once
		// the check is done.
		if (dummyRects.size() > 0) {
			omrGrid = OmrGrid.fromLeadRect(estimatedGrid, omrGrid.getWidth(), omrGrid.getHeight(), true, true);
			cmd.setZones(new ArrayList<LeadRect>());

			for (LeadRect rect : dummyRects) {
				cmd.getZones().add(rect);
			}

			RasterImage tmpImage = page.getImage();
			cmd.run(tmpImage);
			tmpImage.dispose();
		}

		// Extract information from the OmrGrid into the
		// OmrField::Fields array
		List<OmrCollection> omrCollectionFields = new ArrayList<OmrCollection>();
		// Rows become collections and columns become bubbles, so each column needs at least as
		// many cells as there are rows. A bubble whose bounds appear in dummyRects is dummy unless
		// its zone was reported valid. If getValidZones is null or too short, it is dummy anyway.
		// For example, dummyRects [A, B] with validZones [true, false] leaves A a real bubble and
		// flags B.
		for (int i = 0; i < omrGrid.getOmrRows().size(); i++) {
			OmrCollection omrCollection = new OmrCollection();
			for (int j = 0; j < omrGrid.getOmrColumns().size(); j++) {
				OmrBubble bubble = new OmrBubble();
				bubble.setBounds((omrGrid.getOmrColumns().get(j)).getColumn().get(i).getBounds());
				bubble.setValue("");
				if (dummyRects.contains(bubble.getBounds())) {
					if (cmd.getValidZones() != null && (dummyRects.indexOf(bubble.getBounds()) >= 0)
							&& (dummyRects.indexOf(bubble.getBounds()) < cmd.getValidZones().size())) {
						if (!cmd.getValidZones().get(dummyRects.indexOf(bubble.getBounds()))) {
							bubble.setDummy(true);
						}
					} else {
						bubble.setDummy(true);
					}
				}
				omrCollection.getFields().add(bubble);
			}
			omrCollection.setBounds((omrGrid.getOmrRows().get(i)).getBounds());
			omrCollection.setName("Row " + i);
			omrCollection.setParent(field);
			omrCollectionFields.add(omrCollection);
		}

		// Works on a clone of the options, setting LOW sensitivity and a correct grade of 1.0, and
		// then sets the clone back on the field. The field orientation is carried over unchanged.
		OmrFieldOptions options = field.getOptions().clone();
		field.setFields(omrCollectionFields);

		options.setOmrSensitivity(OcrOmrSensitivity.LOW);
		options.setCorrectGrade(1.0);
		field.setRowsCount(omrGrid.getOmrRows().size());
		field.setColumnsCount(omrGrid.getOmrColumns().size());
		field.setOptions(options);
		// A single-column extended field is read column-wise; any other extended field is read
		// row-wise.
		if (isExtendedField(field)) {
			field.setFieldBubbleLayoutType(OmrFieldBubbleLayoutType.BUBBLE_WITH_LABEL);
			extractExtendedInfo(field, field.getColumnsCount() == 1);
		} else {
			recognizeNotes(field);
		}
	}

	/**
	 * Acts only on ROW_WISE fields. It crops the page to the field, whitens the bubbles and runs
	 * OCR on the whole crop as one zone. If fewer words come back than half the row count, the
	 * notes are left unset. For example, 4 words for 10 rows gives 4 < 5, so the method returns.
	 */
	private void recognizeNotes(OmrField field) {
		if (field.getOptions().getFieldOrientation() == OmrFieldOrientation.ROW_WISE) {
			Page page = this.getPages().getPage(field.getPageNumber());
			RasterImage tmpImage = page.getImage();
			RasterImage imageClone = tmpImage.clone(field.getBounds());
			tmpImage.dispose();

			RasterImage cleanImage = cleanImage(imageClone, field);
			OcrPage ocrPage = _omrEngine.getEnginesObject().getOcrEngine().createPage(cleanImage,
					OcrImageSharingMode.NONE);
			OcrZone zone = new OcrZone();
			zone.setBounds(new LeadRect(0, 0, cleanImage.getWidth(), cleanImage.getHeight()));
			ocrPage.getZones().add(zone);
			ocrPage.recognize(null);
			OcrPageCharacters pageCharacters = ocrPage.getRecognizedCharacters();
			OcrZoneCharacters zoneCharacters = pageCharacters.findZoneCharacters(0);
			List<OcrWord> words = zoneCharacters.getWords();
			if (words.size() < field.getFields().size() * 0.5) {
				ocrPage.dispose();
				cleanImage.dispose();
				imageClone.dispose();
				return;
			}

			// Word bounds are relative to the crop, while row bounds are relative to the page, so
			// the row average has the field's left subtracted. For example, rows centred at page x
			// 140 in a field starting at x 100 give 40; words averaging 120 then mean the notes
			// lie to the right.
			int sum = 0;
			for (OcrWord tmp : words) {
				sum += tmp.getBounds().getX() + tmp.getBounds().getWidth() / 2;
			}
			int avgWordsCenterX = sum / words.size();
			sum = 0;
			for (OmrCollection tmp : field.getFields()) {
				sum += tmp.getBounds().getX() + tmp.getBounds().getWidth() / 2;
			}
			int avgCollectionsCenterX = sum / field.getFields().size() - field.getBounds().getLeft();

			boolean rightSideNotes = (avgWordsCenterX > avgCollectionsCenterX);
			// Each row's note strip runs from the row edge to the crop edge on the note side, at
			// the row's height, and is inflated by 5 pixels. Only words wholly inside the strip
			// are joined, in left-to-right order.
			for (OmrCollection collection : field.getFields()) {
				LeadRect collectionBounds = collection.getBounds().clone();
				collectionBounds.offset(-field.getBounds().getLeft(), -field.getBounds().getTop());
				LeadRect noteRect = new LeadRect();
				if (rightSideNotes) {
					noteRect.setLeft(collectionBounds.getRight());
					noteRect.setRight(imageClone.getWidth());
					noteRect.setTop(collectionBounds.getTop());
					noteRect.setBottom(collectionBounds.getBottom());
				} else {
					noteRect.setLeft(0);
					noteRect.setRight(collectionBounds.getLeft());
					noteRect.setTop(collectionBounds.getTop());
					noteRect.setBottom(collectionBounds.getBottom());
				}
				noteRect.inflate(5, 5);

				List<OcrWord> line = new ArrayList<OcrWord>();
				for (OcrWord word : words) {
					if (noteRect.contains(word.getBounds())) {
						line.add(word);
					}
				}

				if (line.size() == 0)
					continue;
				if (line.size() > 1) {
					line.sort(new Comparator<OcrWord>() {
						public int compare(OcrWord a, OcrWord b) {
							return Integer.compare(a.getBounds().getLeft(), b.getBounds().getLeft());
						}
					});
				}

				StringBuilder builder = new StringBuilder();
				for (OcrWord word : line) {
					builder.append(word.getValue()+" ");
				}

				collection.setNote(builder.toString().trim());
			}
			// The OCR page and both images are disposed on this path as well as on the early
			// return above.
			ocrPage.dispose();
			cleanImage.dispose();
			imageClone.dispose();
		}
	}

	/**
	 * Merges pairs of zones that sit on one text line. A pair qualifies when both the tops and the
	 * bottoms differ by less than 1.2 times the first zone's height, and the second zone's left
	 * lies within that same distance of the first zone's right. For example, a zone of height 10
	 * ending at x 100 merges with one starting at x 108, since 8 < 12. Each merged rect is the
	 * pair's union grown by 1 pixel, with duplicates skipped. Any original zone not inside a
	 * merged rect is kept as is, and the result is sorted by top.
	 */
	private List<LeadRect> mergeDisconnectedZones(List<LeadRect> zones) {
		List<LeadRect> ret = new ArrayList<LeadRect>();
		for (int i = 0; i < zones.size(); i++) {
			LeadRect currentRect = zones.get(i);
			for (int j = 0; j < zones.size(); j++) {
				if ((i != j) && (Math.abs(currentRect.getTop() - zones.get(j).getTop()) < currentRect.getHeight() * 1.2)
						&& (Math.abs(currentRect.getBottom() - zones.get(j).getBottom()) < currentRect.getHeight()
								* 1.2)
						&& (Math.abs(zones.get(j).getLeft() - currentRect.getRight()) < currentRect.getHeight() * 1.2)) {
					LeadRect newRect = LeadRect.union(currentRect, zones.get(j));
					newRect.inflate(1, 1);
					if (!ret.contains(newRect)) {
						ret.add(newRect);
					}

				}
			}
		}

		for (int i = 0; i < zones.size(); i++) {
			boolean contains = false;
			for (int j = 0; j < ret.size(); j++) {
				if (ret.get(j).contains(zones.get(i))) {
					contains = true;
					break;
				}
			}

			if (!contains)
				ret.add(zones.get(i));
		}

		ret.sort(new Comparator<LeadRect>() {

			@Override
			public int compare(LeadRect a, LeadRect b) {
				return Integer.compare(a.getTop(), b.getTop());
			}
		});
		return ret;
	}

	/**
	 * Puts all rectangles into one region, using SET for the first when the image has none and OR
	 * after that. A single fill paints the region, and the region is emptied afterwards. The image
	 * passed in is changed and returned.
	 */
	private RasterImage fillWhite(RasterImage image, List<LeadRect> rects) {
		FillCommand cmd = new FillCommand();
		cmd.setColor(RasterColor.fromKnownColor(0xff_FF_FF_FF));
		for (LeadRect rect : rects) {
			if (image.hasRegion())
				image.addRectangleToRegion(null, rect, RasterRegionCombineMode.OR);
			else
				image.addRectangleToRegion(null, rect, RasterRegionCombineMode.SET);

		}
		cmd.run(image);
		image.makeRegionEmpty();
		return image;
	}

	/**
	 * Shifts each bubble's bounds, taken from a clone, into crop coordinates and grows them by 2
	 * pixels before filling. This leaves only the printed text around the bubbles for zoning and
	 * OCR.
	 */
	private RasterImage cleanImage(RasterImage image, OmrField field) {
		List<LeadRect> rects = new ArrayList<LeadRect>();
		for (int i = 0; i < field.getFields().size(); i++) {
			for (int j = 0; j < field.getFields().get(i).getFields().size(); j++) {
				OmrBubble bubble = field.getFields().get(i).getFields().get(j).clone();
				LeadRect newBounds = bubble.getBounds();
				newBounds.offset(-field.getBounds().getX(), -field.getBounds().getY());
				newBounds.inflate(2, 2);
				rects.add(newBounds);
			}
		}
		return fillWhite(image, rects);
	}

	/**
	 * Crops and cleans the field image, then runs zoning on it; for multi-column fields the
	 * allowed text height is opened to 0 up to the crop height. The field counts as extended when
	 * the zone count is at least 80% of the row count and the widest zone is at least twice the
	 * first row's average bubble width. For example, 10 rows, 8 zones, a widest zone of 50 and an
	 * average bubble width of 20 gives 50 ≥ 40, so the result is true.
	 */
	private boolean isExtendedField(OmrField field) {
		Page page = this.getPages().getPage(field.getPageNumber());
		RasterImage tmpImage = page.getImage();
		RasterImage imageClone = tmpImage.clone(field.getBounds());
		tmpImage.dispose();
		RasterImage cleanImage = cleanImage(imageClone, field);
		BCZoningCommand zoningCmd = new BCZoningCommand();
		if (field.getColumnsCount() != 1) {
			zoningCmd.setMinTextHeight(0);
			zoningCmd.setMaxTextHeight(cleanImage.getHeight());
		}
		zoningCmd.run(cleanImage);
		if (field.getFields().get(0).getFields().size() == 0) {
			cleanImage.dispose();
			imageClone.dispose();
			return false;
		}

		int avgOmrWidth = 0;

		for (int j = 0; j < field.getFields().get(0).getFields().size(); j++) {
			avgOmrWidth += field.getFields().get(0).getFields().get(j).getBounds().getWidth();
		}

		avgOmrWidth /= field.getFields().get(0).getFields().size();

		int maxZoneWidth = Integer.MIN_VALUE;

		if (zoningCmd.getFieldsZones().size() >= field.getFields().size() * 0.8) {
			for (BCZoneInfo info : zoningCmd.getFieldsZones()) {
				if (info.getBounds().getWidth() > maxZoneWidth) {
					maxZoneWidth = info.getBounds().getWidth();
				}
			}
			if (maxZoneWidth >= avgOmrWidth * 2) {
				cleanImage.dispose();
				imageClone.dispose();
				return true;
			}
		}

		cleanImage.dispose();
		imageClone.dispose();
		return false;
	}

	/**
	 * Reads per-bubble labels and then row notes from an OCR pass over the cleaned crop. Words
	 * matched to a label are removed from the pool, so they can no longer be picked up as notes.
	 * The orientation is set first, from the columnWise argument.
	 */
	private void extractExtendedInfo(OmrField field, boolean columnWise) {

		Page page = getPages().getPage(field.getPageNumber());
		OmrFieldOptions options = field.getOptions().clone();
		options.setFieldOrientation(columnWise ? OmrFieldOrientation.COLUMN_WISE : OmrFieldOrientation.ROW_WISE);
		field.setOptions(options);
		RasterImage tmpImage = page.getImage();
		RasterImage imageClone = cleanImage(tmpImage.clone(field.getBounds()), field);
		tmpImage.dispose();
		OcrPage ocrPage = _omrEngine.getEnginesObject().getOcrEngine().createPage(imageClone, OcrImageSharingMode.NONE);
		OcrZone zone = new OcrZone();
		zone.setBounds(new LeadRect(0, 0, imageClone.getWidth(), imageClone.getHeight()));
		ocrPage.getZones().add(zone);
		ocrPage.recognize(null);
		OcrPageCharacters pageCharacters = ocrPage.getRecognizedCharacters();
		OcrZoneCharacters zoneCharacters = pageCharacters.findZoneCharacters(0);
		List<OcrWord> ocrWords = zoneCharacters.getWords();

		List<LeadRect> valuesRects = new ArrayList<LeadRect>();

		int left = 0;
		int right = 0;
		int top = 0;
		int bottom =columnWise?0: imageClone.getHeight();
		// A sortable copy, ordered left to right. Words are removed from it as bubbles claim them,
		// so each word labels at most one bubble.
		List<OcrWord> words = new ArrayList<OcrWord>(ocrWords);
		words.sort(new Comparator<OcrWord>() {

			@Override
			public int compare(OcrWord a, OcrWord b) {
				return Integer.compare(a.getBounds().getLeft(), b.getBounds().getLeft());
			}
		});
		for (int i = 0; i < field.getFields().size(); i++) {
			List<String> values = new ArrayList<String>();
			List<LeadRect> labelsBounds = new ArrayList<LeadRect>();
			for (int k = 0; k < field.getFields().get(i).getFields().size(); k++) {
				OmrBubble current = field.getFields().get(i).getFields().get(k).clone();
				LeadRect newBounds = current.getBounds();
				newBounds.offset(-field.getBounds().getX(), -field.getBounds().getY());
				// In row-wise mode a bubble's label area runs from its own left edge to the next
				// bubble's left edge in crop coordinates, or to the crop edge for the last bubble.
				// For example, a next bubble at page x 300 in a field starting at x 100 gives a
				// right edge of 200.
				left = columnWise?0:newBounds.getLeft();
				if (columnWise || (k >= field.getFields().get(i).getFields().size() - 1)) {
					right = imageClone.getWidth() - 1;
				} else {
					right = field.getFields().get(i).getFields().get(k + 1).getBounds().getLeft()
							- field.getBounds().getX();
				}
				int maxBottom = newBounds.getBottom();
				// In column-wise mode the area spans the full crop width and reaches down to
				// whichever is lower: the bubble's own bottom, or the next bubble's top minus half
				// that bubble's height. For example, a next bubble with top 120 and height 20
				// gives 110. For the last bubble it reaches the bottom of the crop.
				if (columnWise) {
					if (k != field.getFields().get(i).getFields().size() - 1) {
						LeadRect newNextBounds = field.getFields().get(i).getFields().get(k + 1).getBounds().clone();
						newNextBounds.offset(-field.getBounds().getX(), -field.getBounds().getY());
						maxBottom = Math.max(newBounds.getBottom(),
								newNextBounds.getTop() - newNextBounds.getHeight() / 2);
					} else {
						maxBottom = imageClone.getHeight() - 1;
					}
				}
				if (columnWise) {
					top = newBounds.getTop();
					right = imageClone.getWidth() - 1;
					bottom = maxBottom;
				} else {
					top = newBounds.getTop();
					bottom = maxBottom;
				}

				List<OcrWord> bubbleWords = new ArrayList<OcrWord>();
				LeadRect valueRect = new LeadRect();
				valueRect.setLeft(left);
				valueRect.setTop(top);
				valueRect.setRight(right);
				valueRect.setBottom(bottom);

				
				// In row-wise mode the area is inflated vertically by 40% of its height, for
				// example by 8 for a height of 20. This catches labels that sit slightly above or
				// below the bubble.
				if(!columnWise) {
					valueRect.inflate(0, (int)(valueRect.getHeight()*0.4));
				}
				LeadRect labelBounds = new LeadRect();
				// A word joins the label when more than 70% of its width and of its height fall
				// inside the area. One exception: a word is skipped when it shares a line with the
				// previously accepted word but starts more than half a bubble width to its right.
				for (int j = 0; j < words.size(); j++) {
					LeadRect intersection = LeadRect.intersect(valueRect, words.get(j).getBounds());
					if ((intersection.getWidth() > 0.7 * words.get(j).getBounds().getWidth())
							&& (intersection.getHeight() > 0.7 * words.get(j).getBounds().getHeight())) {
						if (bubbleWords.size() > 0) {
							int vertOverlap = Math.min(words.get(j).getBounds().getBottom(),
									bubbleWords.get(bubbleWords.size() - 1).getBounds().getBottom())
									- Math.max(words.get(j).getBounds().getTop(),
											bubbleWords.get(bubbleWords.size() - 1).getBounds().getTop());
							// vertOverlap > 0
							// horizont. dist > 1/2 bubble width
							if ((vertOverlap > 0) && (words.get(j).getBounds().getLeft()
									- bubbleWords.get(bubbleWords.size() - 1).getBounds().getRight() > (current
											.getBounds().getWidth() * 0.5))) {
								continue;
							}

						}
						bubbleWords.add(words.get(j));
						// Label bounds are shifted back to page coordinates. An empty rect stays
						// in valuesRects when no word matched.
						LeadRect newWordBounds = words.get(j).getBounds();
						newWordBounds.offset(field.getBounds().getX(), field.getBounds().getY());
						if (labelBounds.isEmpty())
							labelBounds = newWordBounds;
						else {
							labelBounds = LeadRect.union(labelBounds, newWordBounds);

						}
					}
				}
				valuesRects.add(labelBounds);
				for (OcrWord word : bubbleWords) {
					words.remove(word);
				}
				// Groups the label words into lines. Words are taken top first, and each joins the
				// first line whose first word it overlaps vertically. Each line is then ordered
				// left to right and the lines are joined in order.
				if (bubbleWords.size() > 0) {
					bubbleWords.sort(new Comparator<OcrWord>() {

						@Override
						public int compare(OcrWord a, OcrWord b) {

							return Integer.compare(a.getBounds().getTop(), b.getBounds().getTop());
						}
					});
					List<List<OcrWord>> bubbleWordLines = new ArrayList<List<OcrWord>>();
					List<OcrWord> temp = new ArrayList<OcrWord>();
					temp.add(bubbleWords.get(0));
					bubbleWordLines.add(temp);
					for (int idx = 1; idx < bubbleWords.size(); idx++) {
						boolean textlineFound = false;
						for (List<OcrWord> ocrwordlist : bubbleWordLines) {
							int vertOverlap = Math.min(ocrwordlist.get(0).getBounds().getBottom(),
									bubbleWords.get(idx).getBounds().getBottom()) - Math
											.max(ocrwordlist.get(0).getBounds().getTop(),
													bubbleWords.get(idx).getBounds().getTop());
							if (vertOverlap > 0) {
								ocrwordlist.add(bubbleWords.get(idx));
								textlineFound = true;
								break;
							}

						}
						if (!textlineFound) {
							List<OcrWord> tempA = new ArrayList<OcrWord>();
							tempA.add(bubbleWords.get(idx));
							bubbleWordLines.add(tempA);
						}

					}

					for (List<OcrWord> ocrwordlist : bubbleWordLines) {
						ocrwordlist.sort(new Comparator<OcrWord>() {

							@Override
							public int compare(OcrWord a, OcrWord b) {

								return Integer.compare(a.getBounds().getLeft(), b.getBounds().getLeft());
							}
						});
					}
					bubbleWords.clear();

					for (List<OcrWord> ocrwordlist : bubbleWordLines) {
						bubbleWords.addAll(ocrwordlist);
					}
				}

				StringBuilder builder = new StringBuilder();
				for (OcrWord ocrword : bubbleWords) {
					builder.append(ocrword.getValue()+" ");
				}
				values.add(builder.toString().trim());
				labelsBounds.add(labelBounds);
			}
			// The same text is stored as both values and labels. The row bounds then grow to
			// include every non-empty label rect.
			if (values.size() == field.getFields().get(i).getFields().size()) {
				field.getFields().get(i).setValues(values);
				field.getFields().get(i).setLabels(values);
				field.getFields().get(i).setLabelsBounds(labelsBounds);

			}
			LeadRect fieldBounds = field.getFields().get(i).getBounds();
			for (LeadRect bounds : labelsBounds) {
				if (bounds.isEmpty())
					continue;
				fieldBounds = LeadRect.union(fieldBounds, bounds);
			}
			field.getFields().get(i).setBounds(fieldBounds);
		}

		// One dummy bubble anywhere switches the whole field to FREE_FLOW.
		boolean isFreeFlow = false;
		for (int i = 0; i < field.getFields().size(); i++) {
			for (int j = 0; j < field.getFields().get(i).getFields().size(); j++) {
				if (field.getFields().get(i).getFields().get(j).isDummy()) {
					isFreeFlow = true;
					break;
				}
			}
			if (isFreeFlow)
				break;
		}
		if (isFreeFlow) {
			options = field.getOptions();
			options.setFieldOrientation(OmrFieldOrientation.FREE_FLOW);
			field.setOptions(options);
		}
		// Zoning
		BCZoningCommand zoningCmd = new BCZoningCommand();
		if (field.getColumnsCount() != 1) {
			zoningCmd.setMinTextHeight(0);
			zoningCmd.setMaxTextHeight(imageClone.getHeight());
		}
		List<LeadRect> valuesBounds = new ArrayList<LeadRect>();
		for (int i = 0; i < valuesRects.size(); i++) {

			LeadRect newBounds = valuesRects.get(i).clone();
			newBounds.offset(-field.getBounds().getX(), -field.getBounds().getY());
			valuesBounds.add(newBounds);
		}

		fillWhite(imageClone, valuesBounds);
		zoningCmd.run(imageClone);
		if (zoningCmd.getFieldsZones().size() == 0) {
			ocrPage.dispose();
			imageClone.dispose();
			return;
		}
		List<LeadRect> zones = new ArrayList<LeadRect>();
		// Each zone is widened leftwards by 10% of its width, clamped at 0. For example, left 50
		// and width 100 becomes left 40. The right edge is saved and restored so only the left
		// side moves.
		for (int i = 0; i < zoningCmd.getFieldsZones().size(); i++) {
			LeadRect zoneRect = zoningCmd.getFieldsZones().get(i).getBounds();
			int zoneRight = zoneRect.getRight();
			zoneRect.setLeft(Math.max(zoneRect.getLeft() - (int) (zoneRect.getWidth() * 0.1), 0));
			zoneRect.setRight(zoneRight);
			zones.add(zoneRect);
		}

		zones = mergeDisconnectedZones(zones);

		List<List<OcrWord>> lines = new ArrayList<List<OcrWord>>();

		// Each zone collects the leftover words that intersect it, so a word may appear in more
		// than one zone.
		for (int z = 0; z < zones.size(); z++) {
			lines.add(new ArrayList<OcrWord>());
			for (int j = 0; j < words.size(); j++) {
				if (zones.get(z).intersectsWith(words.get(j).getBounds()))
					lines.get(z).add(words.get(j));
			}
		}

		words.sort(new Comparator<OcrWord>() {

			@Override
			public int compare(OcrWord a, OcrWord b) {

				return Integer.compare(a.getBounds().getTop(), b.getBounds().getTop());
			}
		});
		for (int z = 0; z < lines.size(); z++) {
			lines.get(z).sort(new Comparator<OcrWord>() {

				@Override
				public int compare(OcrWord a, OcrWord b) {

					return Integer.compare(a.getBounds().getLeft(), b.getBounds().getLeft());
				}
			});
		}

		List<String> linesString = new ArrayList<String>();
		for (int z = 0; z < lines.size(); z++) {
			StringBuilder bldr = new StringBuilder();
			for (int j = 0; j < lines.get(z).size(); j++) {
				bldr.append(lines.get(z).get(j).getValue() + " ");
			}
			linesString.add(bldr.toString().trim());
		}
		// Zones touching any label area are dropped. Iterating backwards keeps zones, lines and
		// linesString aligned by index.
		for (int z = lines.size() - 1; z >= 0; z--) {
			for (LeadRect labelBounds : valuesBounds) {
				if (labelBounds.intersectsWith(zones.get(z))) {
					zones.remove(z);
					lines.remove(z);
					linesString.remove(z);
					break;
				}
			}
		}

		// Chooses the note side as recognizeNotes does. With no zones left, the average is 0.
		int sum = 0;
		for (LeadRect tmp : zones) {
			sum += tmp.getX() + tmp.getWidth() / 2;
		}
		int avgLinesCenterX = zones.size() > 0 ? sum / zones.size() : 0;

		sum = 0;
		for (OmrCollection tmp : field.getFields()) {
			sum += tmp.getBounds().getX() + tmp.getBounds().getWidth() / 2;
		}
		int avgCollectionsCenterX = sum / field.getFields().size() - field.getBounds().getLeft();

		boolean rightSideNotes = (avgLinesCenterX > avgCollectionsCenterX);

		boolean lineUsed[] = new boolean[linesString.size()];
		// For each row, a zone beside it qualifies when its vertical centre lies within the row
		// and the gap is positive and no larger than the distance to the crop edge. A zone above
		// qualifies when its horizontal centre lies within the row and the gap is positive and at
		// most five row heights. The nearest unused zone of each kind is kept.
		for (int i = 0; i < field.getFields().size(); i++) {
			LeadRect omrCollectionBounds = field.getFields().get(i).getBounds().clone();
			omrCollectionBounds.offset(-field.getBounds().getX(), -field.getBounds().getY());
			int minLeftDist = Integer.MAX_VALUE;
			int minAboveDist = Integer.MAX_VALUE;
			int minLeftIdx = -1;
			int minAboveIdx = -1;
			for (int j = 0; j < zones.size(); j++) {
				if (lineUsed[j])
					continue;
				int zoneYCenter = (zones.get(j).getTop() + zones.get(j).getBottom()) / 2;
				int zoneXCenter = (zones.get(j).getRight() + zones.get(j).getLeft()) / 2;

				int xDistance = rightSideNotes ? zones.get(j).getLeft() - omrCollectionBounds.getRight()
						: omrCollectionBounds.getLeft() - zones.get(j).getRight();
				int yDistance = omrCollectionBounds.getTop() - zones.get(j).getBottom();
				if ((xDistance < minLeftDist) && (zoneYCenter > omrCollectionBounds.getTop())
						&& (zoneYCenter < omrCollectionBounds.getBottom()) && (xDistance > 0)
						&& (xDistance <= (rightSideNotes ? imageClone.getWidth() - omrCollectionBounds.getRight()
								: omrCollectionBounds.getLeft()))) {
					minLeftDist = xDistance;
					minLeftIdx = j;
				}
				if ((yDistance < minAboveDist) && (zoneXCenter > omrCollectionBounds.getLeft())
						&& (zoneXCenter < omrCollectionBounds.getRight()) && (yDistance > 0)
						&& (yDistance <= omrCollectionBounds.getHeight() * 5)) {
					minAboveDist = yDistance;
					minAboveIdx = j;
				}
			}

			// A beside-only match sets the note. If there are more lines than rows, later zones
			// whose bottom lies above the next row's top, or above the field bottom for the last
			// row, are appended to that note.
			if ((minLeftIdx != -1) && (minAboveIdx == -1)) {
				field.getFields().get(i).setNote(linesString.get(minLeftIdx));
				lineUsed[minLeftIdx] = true;
				if (linesString.size() > field.getFields().size()) {
					int maxNoteBottom = 0;
					if (i < field.getFields().size() - 1) {
						maxNoteBottom = field.getFields().get(i + 1).getBounds().getTop() - field.getBounds().getY();
					} else {
						maxNoteBottom = field.getBounds().getBottom() - field.getBounds().getY();
					}

					for (int l = minLeftIdx + 1; l < zones.size(); l++) {
						if (zones.get(l).getBottom() < maxNoteBottom) {
							field.getFields().get(i)
									.setNote(field.getFields().get(i).getNote() + " " + linesString.get(l));
							lineUsed[l] = true;
						}
					}
				}
			} else if ((minLeftIdx == -1) && (minAboveIdx != -1)) {
				field.getFields().get(i).setNote(linesString.get(minAboveIdx));
				lineUsed[minAboveIdx] = true;
				if (field.getFields().size() == 1)
					field.setName(linesString.get(minAboveIdx));
			} else if ((minLeftIdx != -1) && (minAboveIdx != -1)) {
				if (minLeftDist < minAboveDist) {
					field.getFields().get(i).setNote(linesString.get(minLeftIdx));
					lineUsed[minLeftIdx] = true;
				} else {
					field.getFields().get(i).setNote(linesString.get(minAboveIdx));
					lineUsed[minAboveIdx] = true;
					if (field.getFields().size() == 1)
						field.setName(linesString.get(minAboveIdx));
				}
			}
		}
		// Zones are sorted by top. When the topmost line was never used but every other line was,
		// it is taken as the field's name.
		if ((lineUsed.length > 1) && !lineUsed[0]) {
			boolean headerOnly = true;
			for (int i = 1; i < lineUsed.length; i++) {
				if (!lineUsed[i])
					headerOnly = false;
			}
			if (headerOnly)
				field.setName(linesString.get(0));
		}

		ocrPage.dispose();
		imageClone.dispose();
	}

	/**
	 * Serializes the whole object into a temporary stream and reads it back by seeking to the end
	 * for the length. The bytes are compressed and written to the target stream. The length is
	 * cast to int.
	 */
	@Override
	public void save(ILeadStream stream) throws Throwable {
		if(RasterSupport.isLocked(RasterSupportType.OMR))
			throw new Exception("Omr support is locked.");
		ILeadStream tempStream = LeadStreamFactory.create();
		ObjectOutputStream out = new ObjectOutputStream(tempStream.toOutputStream());
		out.writeObject(this);
		out.close();
		
		int length = (int) tempStream.seek(LeadSeekOrigin.END, 0); // how many bytes
		tempStream.seek(LeadSeekOrigin.BEGIN, 0);
		byte[] data = new byte[length];
		tempStream.read(data, length);
		data = CryptoHelper.compress(data);
		stream.write(data, data.length);

	}

	/**
	 * Reads the whole stream from its start, decompresses it, and deserializes with
	 * TemplateGrades.CLASS_FILTER applied. Only an object whose class is exactly TemplateForm is
	 * used; any other object changes nothing. Pages, name, id and identifier are copied only after
	 * the version check passes. The engine and the auto-estimate flag keep their current values.
	 */
	@Override
	public void load(ILeadStream stream) throws Exception {
		if(RasterSupport.isLocked(RasterSupportType.OMR))
			throw new Exception("Omr support is locked.");
		int length = (int) stream.seek(LeadSeekOrigin.END, 0); // how many bytes
		stream.seek(LeadSeekOrigin.BEGIN, 0);
		byte[] data = new byte[length];
		stream.read(data, length);
		
		data = CryptoHelper.decompress(data);
		
		ILeadStream decompressStream = LeadStreamFactory.create(data);
		InputStream inputStream = decompressStream.toInputStream();
		ObjectInputStream in = new ObjectInputStream(inputStream);
		in.setObjectInputFilter(TemplateGrades.CLASS_FILTER);
		Object obj = in.readObject();
		if (obj.getClass() == TemplateForm.class) {
			this.setVersion(((TemplateForm) obj).getVersion());
			if (this.getVersion() != LatestVersion)
				throw new Exception("Omr file version is not supported!");
			this.setPages(((TemplateForm) obj).getPages());
			this.setName(((TemplateForm) obj).getName());
			this.setId(((TemplateForm) obj).getId());
			this.setIdentifierFieldId(((TemplateForm) obj).getIdentifierFieldId());
		}

	}

	/**
	 * Only fields whose class is exactly OmrField are processed. The page number must be set
	 * first, because extractOmrInfo uses it to look up the page. The extracted flag is set even
	 * when no grid was found.
	 */
	@Override
	public void extractInfo(int pageNumber, Field[] fields) {

		for (Field field : fields) {
			if (field.getClass() == OmrField.class) {
				field.setPageNumber(pageNumber);
				extractOmrInfo((OmrField) field);
				field.setInfoExtracted(true);
			}
		}
	}

}
