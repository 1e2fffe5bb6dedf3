/*
 * A read-only view of one parsed entitlement. Each getter passes straight through to the wrapped
 * barcode data, so values, units and nulls are whatever that data returns. Nothing is computed or
 * cached here.
 */
package de.dalvorio.ticketparser.vdv;

import com.garlatec.vdv.ka.KaBarcodeData;
import com.garlatec.vdv.ka.datatypes.BerechtigungId;
import com.garlatec.vdv.ka.datatypes.EAV;
import com.garlatec.vdv.ka.datatypes.ProdProduktId;

import java.util.Date;
import java.util.List;

/**
 * One verified VDV-KA entitlement.
 */
public class VDVTicket
{
	private final KaBarcodeData data;

	/**
	 * Package-private, so only code in this package, such as the parser, wraps decoded data.
	 */
	VDVTicket(KaBarcodeData data)
	{
		this.data = data;
	}

	public ProdProduktId getProdProduktId()
	{
		return data.getProdProduktId();
	}

	public BerechtigungId getBerechtigungId()
	{
		return data.getBerechtigungId();
	}

	public Date getBerGueltigkeitsbeginn()
	{
		return data.getBerGueltigkeitsbeginn();
	}

	public Date getBerGueltigkeitsende()
	{
		return data.getBerGueltigkeitsende();
	}

	public int getPreis()
	{
		return data.getPreis();
	}

	public int getEfmPreisstufe()
	{
		return data.getEfmPreisstufe();
	}

	public List<Integer> getListeFlaechenIds()
	{
		return data.getListeFlaechenIds();
	}

	public byte getTypDefinition()
	{
		return data.getTypDefinition();
	}

	public int getOrgIdFlaechenPv()
	{
		return data.getOrgIdFlaechenPv();
	}

	public EAV getEav()
	{
		return data.getEAV();
	}
}
