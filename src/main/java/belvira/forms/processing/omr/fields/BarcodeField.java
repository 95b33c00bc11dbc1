package belvira.forms.processing.omr.fields;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import belvira.InvalidOperationException;
import belvira.LeadRect;
import belvira.RasterImage;
import belvira.barcode.BarcodeData;
import belvira.barcode.BarcodeEngine;
import belvira.barcode.BarcodeSymbology;
import belvira.forms.processing.omr.OmrEngine;
import belvira.forms.processing.omr.OmrPageAlignment;

/**
 * Field that reads barcodes inside its aligned bounds on the page.
 */
public class BarcodeField extends Field {

	
	private BarcodeSymbology _symbology = BarcodeSymbology.UNKNOWN;	
	/**
	 * Gets the {@link belvira.barcode.BarcodeSymbology} to be read by the barcode engine.
	 * <p>{@link belvira.barcode.BarcodeSymbology#UNKNOWN UNKNOWN} lets the barcode engine determine the symbology.</p>
	 */
	public BarcodeSymbology getSymbology()
	{
		return _symbology;
	}
	/**
	 * Sets the {@link belvira.barcode.BarcodeSymbology} to be read by the barcode engine.
	 * <p>{@link belvira.barcode.BarcodeSymbology#UNKNOWN UNKNOWN} lets the barcode engine determine the symbology.</p>
	 */
	public void setSymbology(BarcodeSymbology value)
	{
		_symbology = value;
	}
	
	private BarcodeFieldResult _result;
	
	/**
	 * Gets the result of the barcode field. The result is available after the field is processed.
	 */
	@Override
	public FieldResult getResult()
	{
		return _result;
	}
	
	@Override
	void setResult(FieldResult value)
	{
		_result = (BarcodeFieldResult)value;
	}
	
	
	/**
	 * Initializes a new instance of the {@link BarcodeField} from another instance.
	 */
	private BarcodeField(BarcodeField field)
	{
		this.setSymbology(field.getSymbology());
		this.setBounds(field.getBounds());
		this.setName(field.getName());
		this.setId(field.getId());
	}
	
	/**
	 * Creates a new instance of {@link BarcodeField} class
	 */
	public BarcodeField()
	{
		
	}
	
	@Override
	public Object clone()
	{
		return new BarcodeField(this);
	}
	
	@Override
	public void process(OmrEngine omrEngine, RasterImage page,
			OmrPageAlignment pageAlignment) {
		BarcodeEngine barcodeEngine = omrEngine.getEnginesObject().getBarcodeEngine();
		if (barcodeEngine == null)
			throw new InvalidOperationException("Barcode Engine is not set");
		
		// The result starts as FAILED and only turns to SUCCESS once at least one barcode is read,
		// so every early return reports failure.
		_result = new BarcodeFieldResult();
		_result.setStatus(FieldStatus.FAILED);
		
		LeadRect bounds = pageAlignment.alignRectangle(this.getBounds());
		// An empty aligned rectangle means the field lies off the page, so nothing is read.
		if (bounds.isEmpty())
			return;
		
		List<BarcodeSymbology> symbologies = new ArrayList<BarcodeSymbology>();

		// A specific symbology is used only when the reader supports it; otherwise the list stays
		// empty and nothing is read.
		if (_symbology != BarcodeSymbology.UNKNOWN)
		{
			for (BarcodeSymbology symbology : barcodeEngine.getReader().getAvailableSymbologies())
			{
				if (symbology == _symbology)
				{
					symbologies.add(_symbology);
					break;
				}
			}
		}
		else
		{
			symbologies.addAll(Arrays.asList(barcodeEngine.getReader().getAvailableSymbologies()));
		}
		
		if (symbologies.size() > 0)
		{
			// The 0 asks the reader for every barcode it finds in the bounds, not just one.
			BarcodeData[] datas = barcodeEngine.getReader().readBarcodes(page, bounds, 0, symbologies.toArray(new BarcodeSymbology[0]));
			if (datas != null && datas.length > 0)
			{
				for (BarcodeData data : datas)
					_result.getBarcodeData().add(data);
			}
		}

		if (_result.getBarcodeData().size() != 0)
			_result.setStatus(FieldStatus.SUCCESS);
	}
}
