// Stand-in for the host's offline fill-in exporter: a zip holding one HTML page, the computed template in a form that names the task and the user.
package com.fr.write.io.exporter;

import com.fr.base.FRContext;
import com.fr.io.TemplateWorkBookIO;
import com.fr.io.exporter.HTMLExporter;
import com.fr.main.impl.WorkBook;
import com.fr.stable.ActorFactory;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

public class WriteHTMLExporter {

    public void export(OutputStream out, HttpServletRequest req, String reportPath, long taskImplId, long userId) throws Exception {
        WorkBook book = (WorkBook) TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), reportPath);
        if (book == null) {
            throw new Exception("no template " + reportPath);
        }
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        new HTMLExporter().export(table, book.execute(new HashMap(), ActorFactory.getActor("write")));
        String name = reportPath.substring(reportPath.lastIndexOf('/') + 1);
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry(name + ".html"));
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(zip, "UTF-8"));
        writer.println("<html><head><meta charset=\"UTF-8\"><title>" + name + "</title></head><body>");
        writer.println("<form method=\"post\">");
        writer.println("<input type=\"hidden\" name=\"reportlet\" value=\"" + reportPath.replace("\"", "&quot;") + "\"/>");
        writer.println("<input type=\"hidden\" name=\"__processtaskid__\" value=\"" + taskImplId + "\"/>");
        writer.println("<input type=\"hidden\" name=\"userId\" value=\"" + userId + "\"/>");
        writer.flush();
        zip.write(table.toByteArray());
        writer.println("</form></body></html>");
        writer.flush();
        zip.closeEntry();
        zip.finish();
    }
}
