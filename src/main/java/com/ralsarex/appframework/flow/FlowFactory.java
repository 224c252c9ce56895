package com.ralsarex.appframework.flow;

import com.ralsarex.appframework.data.DataMap;
import com.ralsarex.appframework.data.IData;
import com.ralsarex.appframework.data.IDataset;
import com.ralsarex.appframework.flow.util.FlowConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads flow config files, each once.
 */
public class FlowFactory
{
    private static Map configs = new HashMap();

    /**
     * get the config of a flow file: name, desc and step (step name -> class, method, nextstep,
     * desc, switch (name, default, case (value -> nextstep)))
     * @param file : classpath resource path or file path
     * @return
     * @throws Exception
     */
    public static synchronized IData getFlowConfig(String file) throws Exception
    {
        IData flowConf = (IData) configs.get(file);
        if (flowConf != null)
            return flowConf;

        FlowConfig config = new FlowConfig(file);
        flowConf = new DataMap();
        flowConf.put("name", config.getFlowAttribute("name"));
        flowConf.put("desc", config.getFlowAttribute("desc"));

        IDataset steps = config.getStepSet();
        if (!steps.isEmpty())
        {
            IData stepConfs = new DataMap();
            for (int i = 0; i < steps.size(); i++)
            {
                String name = (String) steps.get(i, "name");
                IData step = new DataMap();
                step.put("class", config.getStepAttribute(name, "class"));
                step.put("method", config.getStepAttribute(name, "method"));
                step.put("nextstep", config.getStepAttribute(name, "nextstep"));
                step.put("desc", config.getStepAttribute(name, "desc"));
                if (config.getSwitch(name) != null)
                {
                    IData stepSwitch = new DataMap(config.getSwitch(name));
                    stepSwitch.put("case", config.getCases(name));
                    step.put("switch", stepSwitch);
                }
                stepConfs.put(name, step);
            }
            flowConf.put("step", stepConfs);
        }

        configs.put(file, flowConf);
        return flowConf;
    }
}
