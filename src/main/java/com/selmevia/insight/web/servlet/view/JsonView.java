/*
 * Spring view that turns the model's "object" entry into JSON text and writes it to the response
 * as text/javascript. renderMergedOutputModel gets the object through fetchObject and a recursion
 * limit through getMaximumRecursion, then hands both to JsonUtils. Subclasses can override either
 * hook to supply a different object or depth.
 */
package com.selmevia.insight.web.servlet.view;

import com.selmevia.insight.core.domain.Media;
import com.selmevia.insight.core.utils.JsonUtils;
import com.selmevia.insight.core.utils.LogUtils;

import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONEntity;
import org.springframework.web.servlet.view.AbstractView;

public class JsonView extends AbstractView {

    LogUtils log = new LogUtils(JsonView.class);

    /**
     * Passed to JsonUtils as the property names to skip, but only when the object being converted
     * is a Media.
     */
    public static final String[] MEDIA_SKIP_PROPERTIES = {"summaryFieldValues"};

    public static final String CONSTRCUT_WITH_RECURSION = "recurse";

    public static final String OBJECT_TO_CONVERT = "object";

    public static final String OBJECTS_TO_CONVERT = "objects";

    public JsonView() {
        setContentType("text/javascript");
    }

    @SuppressWarnings("unchecked")
    protected void renderMergedOutputModel(Map model, HttpServletRequest request, HttpServletResponse response) throws Exception {
        Object obj = fetchObject(model, request, response);
        ServletOutputStream out = response.getOutputStream();

        try {
            response.setContentType(getContentType());

            String[] skipProperties = null;
            // For any other type the skip list stays null.
            if(obj instanceof Media) {
                skipProperties = MEDIA_SKIP_PROPERTIES;
            }

            JSONEntity jsonObject = JsonUtils.constrcutJsonObject(obj, getMaximumRecursion(model, request, response), true, skipProperties) ;
            out.print(jsonObject.toString());
        } finally {
            // The stream is flushed even when conversion throws.
            out.flush();
        }
    }

    @SuppressWarnings("unchecked")
    protected int getMaximumRecursion(Map model, HttpServletRequest request, HttpServletResponse response) {
        // Maps the model's recurse entry. Boolean.TRUE gives 0, an Integer is used as given (for
        // example, 3 gives 3), and false, a missing entry or any other type keeps -1.
        int maxRecursion = -1;

        Object recurse = model.get(CONSTRCUT_WITH_RECURSION);
        if(recurse instanceof Boolean) {
            if(recurse == Boolean.TRUE){
                maxRecursion = 0;
            }
        } else if(recurse instanceof Integer) {
            maxRecursion = (Integer)recurse;
        }

        return maxRecursion;
    }

    @SuppressWarnings("unchecked")
    protected Object fetchObject(Map model, HttpServletRequest request, HttpServletResponse response) {
        return model.get(OBJECT_TO_CONVERT);
    }

}
