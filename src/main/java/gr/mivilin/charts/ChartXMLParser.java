/*
 * Builds a Chart from an XML layout description. It parses the text with XMLParser, moves to the
 * "androidlayout" element and reads the chart-wide attributes subtype, title, initialvisible,
 * labelmode and showlegend from it. It then walks the entries of a node list for "axis" elements,
 * which set the x and y axis titles and types. Absent attributes and unrecognised values leave the
 * Chart's own settings in place. Every failure, including parse errors and bad numbers, surfaces
 * as one Exception whose message is a localized prefix followed by the cause's message.
 */
package gr.mivilin.charts;

import gr.mivilin.core.XMLParser;
import gr.mivilin.databasecommunication.ConversionResult;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.merchandize.MerchandiseApp;
import gr.mivilin.merchandize.R;

import org.w3c.dom.Node;

public class ChartXMLParser {

    /**
     * Precondition: the XML must parse and the layout element must carry a subtype attribute. On
     * failure the method throws and never returns a partial chart.
     */
    public static Chart CreateChartFromXML(String mXMLData) throws Exception {

        Chart newChart = new Chart();

        ConversionResult result = new ConversionResult();
        XMLParser xmlParser;
        try {
            xmlParser = new XMLParser(mXMLData);
            result = xmlParser.parseXML();

            // Parse failures reported through ConversionResult are turned into an exception, so
            // they get the same message prefix in the catch below.
            if (result.getErrorOccured())
                throw new Exception(result.getErrorMessage());

            String tempAttr = "";
            xmlParser.setCurrentNode(0);
            // Descend from the root into the "androidlayout" node, if present
            if (!xmlParser.setCurrentNodeList())
                throw new Exception("Wrong inner tags in xml");
            // If no node in the list is named androidlayout (case-insensitive), the loop ends with
            // the last visited node current, and the attributes below are read from that node.
            for (int i = 0; i < xmlParser.getCurrentNodeList().getLength(); i++) {
                xmlParser.setCurrentNode(i);
                if (xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("androidlayout")) {
                    xmlParser.setCurrentNodeList();
                    break;
                }
            }

            Node tempNode = xmlParser.getCurrentNode().getAttributes().getNamedItem("subtype");
            if (tempNode == null) {
                throw new Exception(MerchandiseApp.getAppString(R.string.ChartTypeNotDefined));
            }

            // Example: "VSBAR" gives COLUMN with stacked series and "HSBAR" gives BAR with stacked
            // series. A non-empty value not listed here leaves the chart type unchanged and raises
            // no error.
            tempAttr = tempNode.getNodeValue();
            // assign chart type
            if (tempAttr.equalsIgnoreCase("HBAR")) {
                newChart.setChartType(Chart.chartTypes.BAR);
            } else if (tempAttr.equalsIgnoreCase("VBAR")) {
                newChart.setChartType(Chart.chartTypes.COLUMN);
            } else if (tempAttr.equalsIgnoreCase("HSBAR")) {
                newChart.setChartType(Chart.chartTypes.BAR);
                newChart.setStackedSeries(true);
            } else if (tempAttr.equalsIgnoreCase("VSBAR")) {
                newChart.setChartType(Chart.chartTypes.COLUMN);
                newChart.setStackedSeries(true);
            } else if (tempAttr.equalsIgnoreCase("PIE")) {
                newChart.setChartType(Chart.chartTypes.PIE);
            } else if (tempAttr.equalsIgnoreCase("DONUT")) {
                newChart.setChartType(Chart.chartTypes.DONUT);
            } else if (tempAttr.equalsIgnoreCase("LINE")) {
                newChart.setChartType(Chart.chartTypes.LINE);
            }
            // Only an empty subtype is rejected here, because a missing one was already rejected
            // above.
            if (tempAttr.equals(""))
                throw new Exception(MerchandiseApp.getAppString(R.string.ChartTypeNotDefined));

            tempNode = xmlParser.getCurrentNode().getAttributes().getNamedItem("title");
            if (tempNode != null) {
                newChart.setChartTitle(tempNode.getNodeValue());
            }

            tempNode = xmlParser.getCurrentNode().getAttributes().getNamedItem("initialvisible");
            if (tempNode != null) {
                tempAttr = tempNode.getNodeValue();
                // Blank values are skipped. A non-numeric value makes parseInt throw
                // NumberFormatException, which the catch wraps as a parsing error.
                if (StringUtils.isNotBlank(tempAttr))
                    newChart.setInitialVisibleRange(Integer.parseInt(tempAttr));
            }

            tempNode = xmlParser.getCurrentNode().getAttributes().getNamedItem("labelmode");
            if (tempNode != null) {
                tempAttr = tempNode.getNodeValue();
                // Matching ignores case. Both "rangelabels" and "hybridlabels" select RANGELABEL,
                // and any other value keeps the current label mode.
                if (tempAttr.equalsIgnoreCase("nolabels"))
                    newChart.setLabelMode(Chart.labelModes.NOLABEL);
                else if (tempAttr.equalsIgnoreCase("serieslabels"))
                    newChart.setLabelMode(Chart.labelModes.SERIESLABEL);
                else if (tempAttr.equalsIgnoreCase("rangelabels"))
                    newChart.setLabelMode(Chart.labelModes.RANGELABEL);
                else if (tempAttr.equalsIgnoreCase("hybridlabels"))
                    newChart.setLabelMode(Chart.labelModes.RANGELABEL);
            }

            tempNode = xmlParser.getCurrentNode().getAttributes().getNamedItem("showlegend");
            if (tempNode != null) {
                tempAttr = tempNode.getNodeValue();
                if (tempAttr.equalsIgnoreCase("legend"))
                    newChart.setLegendType(Chart.legendTypes.LEGEND);
                else if (tempAttr.equalsIgnoreCase("label"))
                    newChart.setLegendType(Chart.legendTypes.LABEL);
                else if (tempAttr.equalsIgnoreCase("both"))
                    newChart.setLegendType(Chart.legendTypes.BOTH);
                else if (tempAttr.equalsIgnoreCase("none"))
                    newChart.setLegendType(Chart.legendTypes.NONE);
            }

            // Re-targets the parser's node list from the current element, so its entries can be
            // scanned for axis definitions.
            xmlParser.setCurrentNodeList();
            int numEntries = xmlParser.getCurrentNodeList().getLength();

            for (int i = 0; i < numEntries; i++) {
                xmlParser.setCurrentNode(i);

                // Entries that are not axis elements, and axis elements without attributes, are
                // skipped.
                if (!xmlParser.getCurrentNode().getNodeName().equalsIgnoreCase("axis") || !xmlParser.getCurrentNode().hasAttributes()) {
                    continue;
                }

                String name = xmlParser.getAttributeValueByTag("name");
                String title = xmlParser.getAttributeValueByTag("title");
                String type = xmlParser.getAttributeValueByTag("type");

                // x-axis
                if (name.equalsIgnoreCase("x")) {
                    // An axis named neither x nor y (ignoring case) is ignored. A later axis with
                    // the same name overwrites the earlier title and type.
                    newChart.setXAxisTitle(title);

                    // A missing or unrecognised type keeps the current x-axis type; the same rule
                    // holds for y below.
                    if ((type != null) && type.equalsIgnoreCase("label")) {
                        newChart.setXAxisType(Chart.axisTypes.LABEL);
                    } else if ((type != null) && type.equalsIgnoreCase("number")) {
                        newChart.setXAxisType(Chart.axisTypes.NUMBER);
                    } else if ((type != null) && type.equalsIgnoreCase("date")) {
                        newChart.setXAxisType(Chart.axisTypes.DATE);
                    }
                }


                // y-axis
                if (name.equalsIgnoreCase("y")) {
                    newChart.setYAxisTitle(title);
                    if ((type != null) && type.equalsIgnoreCase("label")) {
                        newChart.setYAxisType(Chart.axisTypes.LABEL);
                    } else if ((type != null) && type.equalsIgnoreCase("number")) {
                        newChart.setYAxisType(Chart.axisTypes.NUMBER);
                    } else if ((type != null) && type.equalsIgnoreCase("date")) {
                        newChart.setYAxisType(Chart.axisTypes.DATE);
                    }
                }

            }// for

        } catch (Exception ex) {
            // Every exception is wrapped here, including the ones thrown above. Callers therefore
            // see the localized parsing-error prefix followed by the original message.
            throw new Exception(MerchandiseApp.getAppString(R.string.ReportsGridErrorInParsingXML) + ex.getMessage());
        }

        return newChart;
    }// CreateChart
}
