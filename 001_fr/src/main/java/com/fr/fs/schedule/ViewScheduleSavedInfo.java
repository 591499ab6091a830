/*
 * Records how the result files of one schedule run are shown: a show type, the values of each
 * array parameter, and for every result file its name with a copy of its parameter map. The two
 * file lists are parallel and grow together, whether filled by addMapTemplateFileName or by
 * reading File elements. getParameterNames and getParameterValues expose the array parameters plus
 * showtype as one more parameter.
 */
package com.fr.fs.schedule;

import com.fr.base.Parameter;
import com.fr.general.FArray;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * info.xml: 一次执行的结果文件各用的哪组参数, 数组参数的各个值, 以及怎么看(showtype: 1分页, 2分析)
 */
public class ViewScheduleSavedInfo implements XMLable {

    public static final String SHOWTYPE = "showtype";

    /**
     * Defaults to 1 here and also when the attribute is missing on read.
     */
    private int showType = 1;
    private Map<String, List<Object>> arrayParameters = new LinkedHashMap<String, List<Object>>();
    /**
     * fileParameters.get(i) belongs to fileNames.get(i); writeXML walks fileNames and indexes this
     * list, so both must keep the same length.
     */
    private List<Map> fileParameters = new ArrayList<Map>();
    private List<String> fileNames = new ArrayList<String>();

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setFArrayParameters(Parameter[] parameters) {
        // Replaces all array parameters. Each parameter's value must be an FArray, or the cast
        // throws.
        arrayParameters.clear();
        for (int i = 0; i < parameters.length; i++) {
            List<Object> values = new ArrayList<Object>();
            FArray array = (FArray) parameters[i].getValue();
            // The elements are copied into a new list, so the stored list does not follow later
            // changes to the FArray.
            for (int j = 0; j < array.length(); j++) {
                values.add(array.elementAt(j));
            }
            arrayParameters.put(parameters[i].getName(), values);
        }
    }

    /**
     * 记下一个结果文件和它的参数(复制一份)
     */
    public void addMapTemplateFileName(Map parameters, String fileName) {
        fileParameters.add(new LinkedHashMap(parameters));
        fileNames.add(fileName);
    }

    /**
     * 数组参数名, 以及showtype
     */
    public String[] getParameterNames() {
        // e.g. array parameters a and b give {a, b, showtype}; showtype is always last.
        List<String> names = new ArrayList<String>(arrayParameters.keySet());
        names.add(SHOWTYPE);
        return names.toArray(new String[names.size()]);
    }

    /**
     * 没有这个参数时为空数组
     */
    public Object[] getParameterValues(String name) {
        // showtype is answered from the field even if an array parameter were stored under that
        // name.
        if (SHOWTYPE.equals(name)) {
            return new Object[]{new Integer(showType)};
        }
        List<Object> values = arrayParameters.get(name);
        return values == null ? new Object[0] : values.toArray();
    }

    public void readXML(XMLableReader reader) {
        // The attribute pass reads showtype; Parameter and File elements are each read with a
        // nested reader for their V or P children.
        if (reader.isAttr()) {
            showType = reader.getAttrAsInt(SHOWTYPE, 1);
        } else if ("Parameter".equals(reader.getTagName())) {
            final List<Object> values = new ArrayList<Object>();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "V".equals(reader.getTagName())) {
                        values.add(reader.getElementValue());
                    }
                }
            });
            // Values come back from element text, while writeXML wrote them with String.valueOf.
            arrayParameters.put(reader.getAttrAsString("name", null), values);
        } else if ("File".equals(reader.getTagName())) {
            final Map parameters = new LinkedHashMap();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && "P".equals(reader.getTagName())) {
                        parameters.put(reader.getAttrAsString("name", null), reader.getElementValue());
                    }
                }
            });
            fileParameters.add(parameters);
            // The name and parameter map are appended together so the two lists stay aligned.
            fileNames.add(reader.getAttrAsString("name", null));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ViewScheduleSavedInfo").attr(SHOWTYPE, showType);
        for (Map.Entry<String, List<Object>> entry : arrayParameters.entrySet()) {
            writer.startTAG("Parameter").attr("name", entry.getKey());
            for (int i = 0; i < entry.getValue().size(); i++) {
                // String.valueOf turns a null array value into the text null.
                writer.startTAG("V").textNode(String.valueOf(entry.getValue().get(i))).end();
            }
            writer.end();
        }
        for (int i = 0; i < fileNames.size(); i++) {
            writer.startTAG("File").attr("name", fileNames.get(i));
            for (Iterator it = fileParameters.get(i).entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                // A null parameter value is written as empty text, unlike array values.
                writer.startTAG("P").attr("name", String.valueOf(entry.getKey()))
                        .textNode(entry.getValue() == null ? "" : String.valueOf(entry.getValue())).end();
            }
            writer.end();
        }
        writer.end();
    }

    /**
     * Shallow clone: the copy shares the same map and lists.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
