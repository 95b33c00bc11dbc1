/*
 * Holds one form page: its scanned image, detected OMR grid, fields, owner and page number. The
 * image is excluded from default serialization, so writeObject appends it as compressed encoded
 * bytes and readObject decodes them back through setImageData. On template pages,
 * estimateMissingMarks groups the detected marks into connected regions and calls
 * estimateMissingOmrMarks on each one. That method proposes grid positions, checks them against
 * the page image and keeps those with enough real neighbours before the grid is rebuilt.
 * getOmrMarks caches the grid's unique marks, and updateOmrMarksData later rebuilds the grid from
 * that cache.
 */
package belvira.forms.processing.omr;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

import belvira.ILeadStream;
import belvira.LeadRect;
import belvira.LeadSeekOrigin;
import belvira.LeadStreamFactory;
import belvira.RasterImage;
import belvira.RasterImageFormat;
import belvira.codecs.RasterCodecs;
import belvira.forms.common.OmrGrid;
import belvira.forms.common.OmrMark;
import belvira.forms.common.OmrRow;
import belvira.forms.common.internal.CryptoHelper;
import belvira.forms.processing.omr.fields.Fields;
import belvira.forms.processing.omr.fields.OmrBubble;
import belvira.imageprocessing.core.CheckEstimatedOmrValidityCommand;

public class Page implements Serializable
{
	/**
	 *  Gets OMR Marks found in a page, or null when the page has no OMR grid
	 */
	public HashSet<LeadRect> getOmrMarks()
	{
		// Reads the marks from the OMR object's grid and also stores them in _omrMarks for
		// updateOmrMarksData; with no grid the cache keeps whatever value it held before.
		if((_omrObject != null) && (_omrObject.getObjectOmrGrid() != null))
		{
			_omrMarks = getOmrDataObject().getObjectOmrGrid().getUniqueMarks();
			return _omrMarks;
		}
		return null;
	}
	
	/**
	 * The unique name of the page indicates by which it can be identified
	 */
	private String _pageName;
	public String getPageName()
	{
		return _pageName;
	}
	public void setPageName(String value)
	{
		_pageName = value;
	}
	
	/**
	 * Filled only by getOmrMarks, and stays null until that is called while a grid exists.
	 */
	private HashSet<LeadRect> _omrMarks;

	boolean getIsTemplatePage()
	{
		// Pages.addPage uses this test to decide whether missing marks are estimated for the page.
		return _owner instanceof ITemplateForm;
	}
	
	private OmrObject _omrObject;
	OmrObject getOmrDataObject()
	{
		return _omrObject;
	}
	void setOmrDataObject(OmrObject value)
	{
		_omrObject = value;
	}
	
	private IForm _owner;
	/**
	 * Gets or sets the parent of the page that implements the IForm interface
	 */
	public IForm getOwner()
	{
		return _owner;
	}
	void setOwner(IForm value)
	{
		_owner = value;
	}
	
	private int _pageNumber;
	/**
	 * Gets the page number within the form
	 */
	public int getPageNumber()
	{
		return _pageNumber;
	}
	void setPageNumber(int value)
	{
		_pageNumber = value;
	}
	
	/**
	 * Carried outside default serialization by writeObject and readObject as compressed encoded
	 * bytes.
	 */
	transient RasterImage _image;
	/**
	 * Gets a scanned image of the actual page
	 */
	public RasterImage getImage()
	{
		// Returns a clone, so the caller owns the result and must dispose it, as
		// estimateMissingOmrMarks does.
		return _image.clone();
	}
	public void setImage(RasterImage value)
	{
		_image = value;
	}
	
	byte[] getImageData()
	{
		// Embedding is skipped for a RecognitionForm owner whose page images were already written
		// by savePages, or that has embedding turned off; readObject then receives null and leaves
		// the image unset.
		if (this._owner.getClass() == RecognitionForm.class && (((RecognitionForm)this._owner).getPageImageSaved() || !((RecognitionForm)this._owner).getSaveEmbeddedImage()))
		{
			return null;
		}
		byte[] imageData = null;
		RasterCodecs codec = new RasterCodecs(); 
		ILeadStream stream = LeadStreamFactory.create();
		RasterImageFormat imageFormat = _image.getOriginalFormat();
		// An image whose source format is unknown is encoded as TIF.
		if (imageFormat == RasterImageFormat.UNKNOWN)
			imageFormat = RasterImageFormat.TIF;
		codec.save(_image, stream, imageFormat, _image.getBitsPerPixel());
		// Seeking to the end gives the encoded length, and the stream is rewound so the whole
		// image can be read into the array.
		int length = (int) stream.seek(LeadSeekOrigin.END, 0);
		stream.seek(LeadSeekOrigin.BEGIN, 0);
		imageData = new byte[length];
		stream.read(imageData, length);
		codec.dispose();
		imageData = CryptoHelper.compress(imageData);
		return imageData;
	}
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.defaultWriteObject();
		// The image bytes, possibly null, follow the default fields, so readObject must read them
		// back in the same order.
		out.writeObject(getImageData());
	}
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		setImageData((byte[]) in.readObject());
	}
	void setImageData(byte[] value) throws IOException 
	{
		// Null means no image was embedded, and the page is left without an image.
		if (value == null)
			return;
		RasterCodecs codec = new RasterCodecs();
		// Images load at 300 DPI, and the same resolution applies to rasterized document formats.
		codec.getOptions().getLoad().setResolution(300);
		codec.getOptions().getLoad().setXResolution(300);
		codec.getOptions().getLoad().setYResolution(300);
		codec.getOptions().getRasterizeDocument().getLoad().setResolution(300);
		codec.getOptions().getRasterizeDocument().getLoad().setXResolution(300);
		codec.getOptions().getRasterizeDocument().getLoad().setYResolution(300);
		// Reverses the compression that getImageData applied before decoding the image.
		value = CryptoHelper.decompress(value);
		ILeadStream stream = LeadStreamFactory.create(value);
		this.setImage(codec.load(stream));
		codec.dispose();
	}
	
	private Fields _fields;
	/**
	 * Gets the collection of Field objects from the page
	 */
	public Fields getFields()
	{
		return _fields;
	}
	void setFields(Fields value)
	{
		_fields = value;
	}
	
	private Page()
	{
		
	}
	Page(IForm owner)
	{
		_owner = owner;
		// The OMR data object is not created here; Pages.addPage sets it after construction.
		_fields = new Fields();
	}
	
	/**
	 * Rebuilds the OMR grid of the page from the current OMR marks.
	 */
	public void updateOmrMarksData()
	{
		// Depends on the cache from getOmrMarks; with no cached marks the grid stays as it is. The
		// new grid keeps the current width, height and extended-form flag.
		if((_omrMarks == null) || (_omrMarks.size() == 0))
		return;
		List<LeadRect> omrLeadRects =  new ArrayList<LeadRect>(_omrMarks);
		this.getOmrDataObject().setObjectOmrGrid(OmrGrid.fromLeadRect(omrLeadRects, 
													this.getOmrDataObject().getObjectOmrGrid().getWidth(), 
													this.getOmrDataObject().getObjectOmrGrid().getHeight(),
													true, 
													this.getOmrDataObject().isExtendedForm()));
	}
	
	void estimateMissingMarks()
	{
		if(this._omrObject.getObjectOmrGrid() == null)
		{
			return;
		}
		OmrGrid omrGrid = this._omrObject.getObjectOmrGrid();
		List<OmrMark> pageMarks = new ArrayList<OmrMark>();
		// Sizes are averaged over the grid's unique marks, and the average centre distance minus
		// the average size gives the gap between marks. For example, a distance of 40 and a width
		// of 20 leave a gap of 20, so marks link when they are under 40 apart.
		int avgWidth = -1;
		int avgHeight = -1;
		int avgDistX  = (int) omrGrid.getAverageXDist();
		int avgDistY = (int) omrGrid.getAverageYDist();
		for(LeadRect leadRect : omrGrid.getUniqueMarks())
		{
			avgWidth += leadRect.getWidth();
			avgHeight += leadRect.getHeight();
		}
		avgWidth /= omrGrid.getUniqueMarks().size();
		avgHeight /= omrGrid.getUniqueMarks().size();
		avgDistX -= avgWidth;
		avgDistY -= avgHeight;

		for(OmrRow row : omrGrid.getOmrRows())
		{
			for(OmrMark mark : row.getRow())
			{
				// Every mark is reset to -1, meaning unlabelled, before the labelling pass.
				mark.setLabel(-1);
				pageMarks.add(mark);
			}
		}
		// Label connected groups of neighbouring marks
		Stack<OmrMark> stk = new Stack<OmrMark>();
		int label = 1;
		// Depth-first flood fill with an explicit stack: each unlabelled mark starts a new label,
		// and any neighbour closer than twice the gap in that direction joins it.
		for(int i = 0; i < pageMarks.size(); i++)
		{
			OmrMark p = pageMarks.get(i);
			if(p.getLabel() != -1)
				continue;
			if(p.getLabel() == -1)
			{
				p.setLabel(label);
				stk.push(p);
			}
			while(stk.size() != 0)
			{
				OmrMark current = stk.pop();
				if((current.getLeft() != null) && (current.getLeftDistance() < avgDistX * 2))
				{
					if(current.getLeft().getLabel() == -1)
					{
						current.getLeft().setLabel(label);
						stk.push(current.getLeft());
					}
				}
				if((current.getRight() != null) && (current.getRightDistance() < avgDistX * 2))
				{
					if(current.getRight().getLabel() == -1)
					{
						current.getRight().setLabel(label);
						stk.push(current.getRight());
					}
				}
				if((current.getTop() != null) && (current.getTopDistance() < avgDistY * 2))
				{
					if (current.getTop().getLabel() == -1)
					{
						current.getTop().setLabel(label);
						stk.push(current.getTop());
					}
				}
				if ((current.getBottom() != null) && (current.getBottomDistance() < avgDistY * 2))
				{
					if (current.getBottom().getLabel() == -1)
					{
						current.getBottom().setLabel(label);
						stk.push(current.getBottom());
					}
				}
			}
			// Advances only for marks that started a group, so labels run from 1 to label-1
			// afterwards.
			label++;
		}

		List<LeadRect> regionsRects = new ArrayList<LeadRect>();

		// Each label's region is the union of its marks' bounds, with the first mark seeding the
		// union.
		for(int l = label - 1; l >= 1; l--)
		{
			List<LeadRect> rects = new ArrayList<LeadRect>();
			for(OmrMark tmp : pageMarks)
				if(tmp.getLabel() == l)
					rects.add(tmp.getBounds());
			LeadRect regionRect = LeadRect.getEmpty();
			for(int i = 0; i < rects.size(); i++)
			{
				if (regionRect.isEmpty())
					regionRect = rects.get(i);
				else regionRect = LeadRect.union(regionRect, rects.get(i));
			}
			regionsRects.add(regionRect);
		}
		List<LeadRect> jointRegionsRects = new ArrayList<LeadRect>();
		// Regions that overlap by more than 20% of the smaller width and height are merged; each
		// ordered pair adds its own union.
		for(int i = 0; i < regionsRects.size(); i++)
			for(int j = 0; j < regionsRects.size(); j++)
				if(i == j)
					continue;
				else
				{
					LeadRect intersection = LeadRect.intersect(regionsRects.get(i), regionsRects.get(j));
					if((intersection.getWidth() > Math.min(regionsRects.get(i).getWidth(), regionsRects.get(j).getWidth()) * 0.2) &&
							(intersection.getHeight() > Math.min(regionsRects.get(i).getHeight(), regionsRects.get(j).getHeight()) * 0.2))
					{
						jointRegionsRects.add(LeadRect.union(regionsRects.get(i), regionsRects.get(j)));
					}
				}

		for(int i = 0; i < jointRegionsRects.size(); i++)
		{
			// Iterates backwards so removing contained regions does not shift the indices still to
			// be visited.
			for(int j = regionsRects.size() - 1; j >= 0; j--)
			{
				if(jointRegionsRects.get(i).contains(regionsRects.get(j)))
					regionsRects.remove(j);
			}
		}

		for (LeadRect rect : jointRegionsRects)
			regionsRects.add(rect);

		List<LeadRect> removedRects = new ArrayList<LeadRect>();
		// Regions smaller than 1.5 times the average mark size in both directions get no
		// estimation, and marks overlapping them by more than half their width are dropped from
		// the result.
		for(int j = regionsRects.size() - 1; j >= 0; j--)
		{
			if((regionsRects.get(j).getWidth() < avgWidth * 1.5) && (regionsRects.get(j).getHeight() < avgHeight * 1.5))
			{
				removedRects.add(regionsRects.get(j));
				regionsRects.remove(j);
			}
		}
		List<LeadRect> estimatedRects = new ArrayList<LeadRect>();

		for(LeadRect rect : regionsRects)
		{
			Collection<LeadRect> estimated = estimateMissingOmrMarks(rect);
			if(estimated != null)
				estimatedRects.addAll(estimated);
		}

		// Estimates found in the remaining regions are added to the grid's unique marks.
		HashSet<LeadRect> allRects = omrGrid.getUniqueMarks();
		for(LeadRect rect : estimatedRects)
		{
			allRects.add(rect);
		}
		if(removedRects.size() > 0)
		{
			// A list copy is iterated so marks can be removed from the set inside the loop.
			List<LeadRect> allRectsList = new ArrayList<LeadRect>(allRects);
			for(int i = 0; i < removedRects.size(); i++)
			{
				for(int j = allRectsList.size() - 1; j >= 0; j--)
				{
					LeadRect intersection = LeadRect.intersect(allRectsList.get(j), removedRects.get(i));
					if (!intersection.isEmpty() && intersection.getWidth() > 0.5 * removedRects.get(i).getWidth())
						allRects.remove(allRectsList.get(j));
				}
			}
		}
		// The grid is rebuilt from the kept and estimated marks, with the old size and the
		// extended-form flag set.
		this._omrObject.setObjectOmrGrid(OmrGrid.fromLeadRect(
				new ArrayList<LeadRect>(allRects), 
				this._omrObject.getObjectOmrGrid().getWidth(), 
				this._omrObject.getObjectOmrGrid().getHeight(),
				true,
				true));
	}

	/**
	 * Builds the sub-grid inside bounds and returns the estimated marks found there, or null when
	 * there is no grid, no estimate, or no estimate passes both checks.
	 */
	Collection<LeadRect> estimateMissingOmrMarks(LeadRect bounds)
	{	
		OmrGrid grid = OmrGridHelpers.getOmrGridInArea(bounds, this);

		if(grid == null)
			return null;
		
		List<LeadRect> dummyRects = new ArrayList<LeadRect>();

		// Returns all grid marks, estimates included, and puts the estimated positions into
		// dummyRects.
		List<LeadRect> gridRects = OmrGridHelpers.esitmateGridMarks(grid, dummyRects);
		if(dummyRects.size() == 0)
			return null;

		// The command tests each estimated zone on a clone of the page image, and its results line
		// up with dummyRects by index.
		CheckEstimatedOmrValidityCommand cmd = new CheckEstimatedOmrValidityCommand();
		cmd.setZones(dummyRects);
		RasterImage image = getImage();
		cmd.run(image);
		image.dispose();
		// Invalid zones are removed from all three lists going backwards, which keeps their
		// indices aligned.
		for(int i = cmd.getZones().size() - 1; i >= 0; i--)
		{
			if(!cmd.getValidZones().get(i))
			{
				gridRects.remove(dummyRects.get(i));
				dummyRects.remove(i);
				cmd.getValidZones().remove(i);
			}
		}
		List<LeadRect> ret = new ArrayList<LeadRect>();
		// tempDummy holds estimates not yet accepted; once accepted, an estimate counts as a real
		// neighbour for later ones, so the order of dummyRects affects the result.
		List<LeadRect> tempDummy = new ArrayList<LeadRect>(dummyRects);
		OmrGrid g = OmrGrid.fromLeadRect(gridRects, grid.getWidth(), grid.getHeight(), true, true);
		// Keep estimated marks that connect to at least two real neighbours at the expected spacing
		for(LeadRect currentRect : dummyRects)
		{
			int connectionsCount = 0;
			double avgHorizontalDistance = g.getAverageXDist();
			double avgVerticalDistance = g.getAverageYDist();
			for(int i = 0; i < g.getOmrRows().size(); i++)
			{
				for(int j = 0; j < g.getOmrRows().get(i).getRow().size(); j++)
				{
					OmrMark omrMark = g.getOmrRows().get(i).getRow().get(j);
					LeadRect intersection = LeadRect.intersect(omrMark.getBounds(), currentRect);
					// Finds the grid mark that stands for this estimate by more than 80% overlap
					// in both directions.
					if((intersection.getWidth() > 0.8 * currentRect.getWidth()) && (intersection.getHeight() > 0.8 * currentRect.getHeight()))
					{
						// A neighbour counts when its gap plus the estimate's size lies within
						// 70–130% of the average pitch. For example, pitch 50, height 20 and a top
						// gap of 28 give 48, which falls inside 35–65.
						if((omrMark.getTopDistance() + currentRect.getHeight() < (avgVerticalDistance*1.3)) && 
							(omrMark.getTopDistance() + currentRect.getHeight() > (avgVerticalDistance * 0.7)) &&
							(!tempDummy.contains(omrMark.getTop().getBounds())))
						{
							connectionsCount++;
						}
						if((omrMark.getBottomDistance() + currentRect.getHeight() < (avgVerticalDistance*1.3)) &&
							(omrMark.getBottomDistance() + currentRect.getHeight() > (avgVerticalDistance * 0.7)) &&
							(!tempDummy.contains(omrMark.getBottom().getBounds())))
						{
							connectionsCount++;
						}
						if((omrMark.getLeftDistance() + currentRect.getWidth() < (avgHorizontalDistance*1.3)) &&
							(omrMark.getLeftDistance() + currentRect.getWidth() > (avgHorizontalDistance * 0.7)) &&
							(!tempDummy.contains(omrMark.getLeft().getBounds())))
						{
							connectionsCount++;
						}
						if((omrMark.getRightDistance() + currentRect.getWidth() < (avgHorizontalDistance*1.3)) &&
							(omrMark.getRightDistance() + currentRect.getWidth() > (avgHorizontalDistance * 0.7)) &&
							(!tempDummy.contains(omrMark.getRight().getBounds())))
						{
							connectionsCount++;
						}
					}
				}
			}
			if(connectionsCount >= 2)
			{
				ret.add(currentRect);
				tempDummy.remove(currentRect);
			}
		}
		if(ret.size() == 0)
			return null;
		// Duplicate rectangles collapse in the returned set.
		return new HashSet<LeadRect>(ret);
	}
	
	
	/**
	 * Gets boundary rectangle around OmrBubble objects
	 */
	public LeadRect getBubblesBounds(List<OmrBubble> bubbles)
	{
		// An empty list gives an empty rectangle, and the first bubble's bounds are cloned to seed
		// the union.
		LeadRect bounds = LeadRect.getEmpty();
		for (OmrBubble bubble : bubbles)
			bounds = bounds.isEmpty() ? bubble.getBounds().clone() : LeadRect.union(bounds, bubble.getBounds());
		return bounds;
	}
}
