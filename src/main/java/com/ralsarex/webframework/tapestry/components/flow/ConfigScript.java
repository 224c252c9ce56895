/*
 * Writes a script element that rebuilds a flow configuration, loaded through FlowConfig from the
 * given file, as nested JavaScript arrays. The flow array holds each flow attribute as a string
 * and, when the flow has a steps entry, a steps array keyed by step name. Each step array holds
 * its attributes and, for a cases entry, an array keyed by case name whose entries hold that
 * case's attributes. renderComponent skips rewinds and a null file name and hands off to
 * writerFlowScript, passing any exception to common.error.
 */
package com.ralsarex.webframework.tapestry.components.flow;

import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.appframework.flow.util.FlowConfig;
import com.ralsarex.webframework.tapestry.components.BaseComponent;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * 
 * 流程脚本
 */
public abstract class ConfigScript extends BaseComponent
{
	/**
     * 流程配置文件路径
     * @return 流程配置文件路径
     */
    public abstract String getFlowFile();

    /**
     * 流程与组件端(同名)交互ID
     * @return 流程与组件端(同名)交互ID
     */
    public abstract String getFlowId();
    
    /**
     * Output belongs only to the render pass; a null flow id is allowed and only drops the id
     * entry.
     */
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
    {
    	boolean rewind = cycle.isRewinding();
    	if (rewind)
    		return;
    	
    	try
    	{
        	String flow_file = this.getFlowFile();
        	String flow_id = this.getFlowId();
        	if (flow_file == null)
        		return;
        	
        	this.writerFlowScript(writer, flow_file, flow_id);
    	}catch(Exception e)
    	{
    		common.error(e);
    	}
    }

    /**
     * 写入配置内容
     * @param writer writer
     * @param flow_file 流程配置文件名称
     * @param flow_id 与组件端交互ID名称
     * @throws Exception
     */
    protected void writerFlowScript(IMarkupWriter writer, String flow_file, String flow_id)
    		throws Exception
    {
    	writer.printRaw("<script language=\"JavaScript\" type=\"text/JavaScript\">\n");
    	
    	FlowConfig config = new FlowConfig(flow_file);
    	StringBuffer script = new StringBuffer();
    	script.append("var flow = new Array();\n");
    	// The id entry is written only for a non-empty id, so the client side sees no id key
    	// otherwise.
    	if (flow_id != null && !"".equals(flow_id))
    		script.append("flow[\"id\"] = \"" + flow_id + "\";\n");
    	
    	IData flow = config.getFlow();
    	String fattrnames[] = flow.getNames();
    	// Each flow attribute other than steps is written as a quoted string, e.g. name "f1" gives
    	// flow["name"] = "f1";, while steps is expanded below.
    	for (int i = 0; i < fattrnames.length; i++)
    	{
    		if ("steps".equals(fattrnames[i]))
    		{
    			script.append("var steps = new Array();\n");
    			
    			IDataset steps = config.getStepSet();
    			for (int j = 0; j < steps.size(); j++)
    			{
    				// Variables are numbered by the step's index in the step set, e.g. step_0,
    				// because step names are used only as array keys.
    				script.append("var step_" + j + " = new Array();\n");
    				// The name read from row j of the step set is the key used for every later
    				// lookup of that step and its cases.
    				String step_name = (String)steps.get(j, "name");
    				IData step = config.getStep(step_name);
    				String sattrnames[] = step.getNames();
    				for (int k = 0; k < sattrnames.length; k++)
    				{
    					if ("cases".equals(sattrnames[k]))
    					{
    						script.append("var cases_" + j + " = new Array();\n");
    						
    						IData cases = config.getCases(step_name);
    						String casevals[] = cases.getNames();
    						for (int l = 0; l < casevals.length; l++)
    						{
        						// For step 1 and its third case this gives case_1_2, keeping case
        						// variables unique across all steps.
        						String casevarname = "case_" + j + "_" + l;
        						script.append("var " + casevarname + " = new Array();\n");
        						
    							IData casecf = config.getCase(step_name, casevals[l]);
            					String cattrnames[] = casecf.getNames();
            					for (int m = 0; m < cattrnames.length; m++)
            						script.append(casevarname + "[\"" + cattrnames[m] + "\"] = \""
            							+ config.getCaseAttribute(step_name, casevals[l], cattrnames[m]) + "\";\n");
            					
            					// Each filled case array is stored in its step's cases array under
            					// the case name.
            					script.append("cases_" + j + "[\"" + casevals[l]
            					              + "\"] = " + casevarname + ";\n");
    						}

    						script.append("step_" + j + "[\"" + sattrnames[k]
    						                              + "\"] = " + "cases_" + j + ";\n");
    					}
    					else
    						script.append("step_" + j + "[\"" + sattrnames[k]
    						                  + "\"] = " + "\"" + config.getStepAttribute(step_name, sattrnames[k])
    						                  + "\";\n");
    				}
    				
    				// Steps are keyed by name, so the client looks a step up by name, not by
    				// index.
    				script.append("steps[\"" + step_name + "\"] = " + "step_" + j + ";\n");
    			}
    		}
    		else
    			script.append("flow[\"" + fattrnames[i] + "\"] = \""
    					+ config.getFlowAttribute(fattrnames[i]) + "\";\n");
    	}
    	
    	// The steps variable is declared only when a steps attribute was met in the loop, so the
    	// assignment is made under the same condition.
    	if (flow.get("steps") != null)
    		script.append("flow[\"steps\"] = steps;\n");
    	
    	writer.printRaw(script.toString());
    	writer.printRaw("</script>");
    }

}
