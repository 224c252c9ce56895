package com.ralsarex.appframework.flow.util;

import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.appframework.data.DatasetList;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * A flow config file read from the classpath or the file system, for example:
 * 
 * <pre>
 * &lt;flow name="open" desc="..."&gt;
 *     &lt;step name="begin" class="..." method="..." nextstep="check" desc="..."/&gt;
 *     &lt;step name="check" class="..." method="..." desc="..."&gt;
 *         &lt;switch name="X_TYPE" default="a"&gt;
 *             &lt;case value="a" nextstep="end"/&gt;
 *         &lt;/switch&gt;
 *     &lt;/step&gt;
 *     &lt;step name="end" class="..." method="..." desc="..."/&gt;
 * &lt;/flow&gt;
 * </pre>
 */
public class FlowConfig
{
    private IData flow;
    private IDataset stepSet = new DatasetList();
    private IData steps = new DataMap();
    private IData switches = new DataMap();

    /**
     * Constructer
     * @param file : classpath resource path or file path
     * @throws Exception
     */
    public FlowConfig(String file) throws Exception
    {
        InputStream in = FlowConfig.class.getResourceAsStream(file.startsWith("/") ? file : "/" + file);
        if (in == null)
            in = new FileInputStream(file);
        Element root = parse(in).getDocumentElement();
        flow = getAttributes(root);
        NodeList stepNodes = root.getElementsByTagName("step");
        for (int i = 0; i < stepNodes.getLength(); i++)
        {
            Element stepNode = (Element) stepNodes.item(i);
            IData step = getAttributes(stepNode);
            stepSet.add(step);
            steps.put(step.get("name"), step);

            NodeList switchNodes = stepNode.getElementsByTagName("switch");
            if (switchNodes.getLength() > 0)
            {
                Element switchNode = (Element) switchNodes.item(0);
                switches.put(step.get("name"), getAttributes(switchNode));

                IData cases = new DataMap();
                NodeList caseNodes = switchNode.getElementsByTagName("case");
                for (int j = 0; j < caseNodes.getLength(); j++)
                {
                    IData casecf = getAttributes((Element) caseNodes.item(j));
                    cases.put(casecf.get("value"), casecf);
                }
                if (!cases.isEmpty())
                    step.put("cases", cases);
            }
        }
        if (!stepSet.isEmpty())
            flow.put("steps", stepSet);
    }

    /**
     * Parses the stream, then closes it.
     */
    public static Document parse(InputStream in) throws Exception
    {
        try
        {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
        finally
        {
            in.close();
        }
    }

    public static IData getAttributes(Element element)
    {
        IData data = new DataMap();
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++)
            data.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        return data;
    }

    /**
     * the flow's attributes, plus "steps" when it has steps
     */
    public IData getFlow()
    {
        return flow;
    }

    /**
     * the steps in file order, each with its attributes
     */
    public IDataset getStepSet()
    {
        return stepSet;
    }

    /**
     * the step's attributes, plus "cases" when it has cases
     */
    public IData getStep(String step)
    {
        return (IData) steps.get(step);
    }

    /**
     * the attributes of the step's switch (name, default), or null when it has none
     */
    public IData getSwitch(String step)
    {
        return (IData) switches.get(step);
    }

    /**
     * case value -> case attributes, or null when the step has no cases
     */
    public IData getCases(String step)
    {
        return (IData) getStep(step).get("cases");
    }

    public IData getCase(String step, String value)
    {
        return (IData) getCases(step).get(value);
    }

    public String getFlowAttribute(String name)
    {
        return flow.getString(name);
    }

    public String getStepAttribute(String step, String name)
    {
        return getStep(step).getString(name);
    }

    public String getCaseAttribute(String step, String value, String name)
    {
        return getCase(step, value).getString(name);
    }
}
