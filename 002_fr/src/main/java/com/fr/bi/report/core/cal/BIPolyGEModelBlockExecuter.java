/*
 * Executes a BI poly block made of several workbooks. execute4Poly runs each workbook the template
 * block iterates, with this executer's parameter map under the "view" actor. It takes the first
 * block of the first sheet of each result and gathers them into one result block carrying the
 * template's attributes, name and bounds.
 */
package com.fr.bi.report.core.cal;

import com.fr.bi.report.poly.BIAnalyPolyBlock;
import com.fr.bi.report.poly.BIPolyGEModelBlock;
import com.fr.bi.report.poly.BIPolyGEModelResBlock;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.AnalyWorkBook;
import com.fr.report.block.ResultBlock;
import com.fr.report.core.A.A.E;
import com.fr.report.core.A.C.A;
import com.fr.report.poly.AnalyPolySheet;
import com.fr.report.report.TemplateReport;
import com.fr.stable.ActorFactory;

import java.util.Iterator;
import java.util.Map;

public class BIPolyGEModelBlockExecuter extends E {
	
	private static final long serialVersionUID = 3142514542275903984L;
	private BIPolyGEModelBlock tplBlock;

	public BIPolyGEModelBlockExecuter(TemplateReport rpt, BIPolyGEModelBlock tplBlock, Map parameterMap, A gatherV) {
		super(parameterMap);
		this.tplBlock = tplBlock;
	}

	public ResultBlock execute4Poly(int index, long paraIndex) {
		BIPolyGEModelResBlock geResBlock = new BIPolyGEModelResBlock();
		Iterator it = tplBlock.getWBIterator();		
		while(it.hasNext()){
			WorkBook tWB = (WorkBook) it.next();
			// The casts require each result to be an AnalyWorkBook whose sheet 0 is an
			// AnalyPolySheet holding a BIAnalyPolyBlock at index 0; otherwise a ClassCastException
			// is thrown.
			AnalyWorkBook rWB=(AnalyWorkBook)tWB.execute(parameterMap,ActorFactory.getActor("view"));
			AnalyPolySheet tPSheet = (AnalyPolySheet) rWB.getReport(0);
			BIAnalyPolyBlock bPB=(BIAnalyPolyBlock)tPSheet.getBlock(0);
			geResBlock.addResBlock(bPB);
		}
		// An empty iterator still returns a result block with these template settings and no inner
		// blocks.
		geResBlock.setBlockAttr(tplBlock.getBlockAttr());
		geResBlock.setBlockName(tplBlock.getBlockName());
		geResBlock.setBounds(tplBlock.getBounds());
		return geResBlock;
	}
	
}
