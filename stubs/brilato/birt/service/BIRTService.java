// Stand-in for the BIRT charts service of the maker's BIRT plug-in (a chart renderer, not rebuilt).
package brilato.birt.service;

public class BIRTService implements IBIRTService {

	@Override
	public BIRTCompositeBuilder createBIRTCompositeBuilder() {
		return new BIRTCompositeBuilder();
	}
}
