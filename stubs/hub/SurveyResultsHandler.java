/*
 * Part of the hub stand-in (not the real server): GET /survey-results/<surveyId> counts the answers
 * kept for a survey (the rows of surveys/<surveyId>/responses.json, data file and posts; a response
 * posted again under the same response_id replaces the earlier one):
 *   {"responses": <responses counted>, "counts": {"<questionId>": {"<choiceId>": <times answered>}}}
 */
package hub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class SurveyResultsHandler implements HttpHandler {

    private final HubServer hub;

    public SurveyResultsHandler(HubServer hub) {
        this.hub = hub;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String surveyId = exchange.getRequestURI().getPath().replaceAll("^/survey-results/*|/+$", "");
        try {
            JSONArray rows = new JSONArray(hub.rows("surveys/" + surveyId + "/responses.json"));
            Map<String, JSONObject> responses = new LinkedHashMap<>();
            for (int i = 0; i < rows.length(); i++) {
                // A repeated response_id overwrites the earlier row but keeps that row's first
                // position in the LinkedHashMap. Rows without an id get a key built from their
                // index, so each of them counts once.
                responses.put(rows.getJSONObject(i).optString("response_id", "row" + i), rows.getJSONObject(i));
            }
            JSONObject counts = new JSONObject();
            for (JSONObject response : responses.values()) {
                JSONArray answers = response.optJSONArray("answers");
                for (int i = 0; answers != null && i < answers.length(); i++) {
                    JSONObject answer = answers.getJSONObject(i);
                    String question = answer.getString("question_id");
                    if (!counts.has(question)) {
                        counts.put(question, new JSONObject());
                    }
                    JSONObject choices = counts.getJSONObject(question);
                    choices.put(answer.getString("choice_id"), choices.optInt(answer.getString("choice_id")) + 1);
                }
            }
            HubServer.send(exchange, 200, "application/json",
                    new JSONObject().put("responses", responses.size()).put("counts", counts).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            HubServer.send(exchange, 500, "text/plain", ("bad responses of survey " + surveyId + ": " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }
}
