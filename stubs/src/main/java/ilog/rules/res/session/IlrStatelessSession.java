// Stand-in for the rule engine's Java SE session API (see README), not the engine's own code.
package ilog.rules.res.session;

import ilog.rules.res.model.IlrPath;
import ilog.rules.res.session.ruleset.IlrExecutionEvent;
import ilog.rules.res.session.ruleset.IlrExecutionTrace;
import ilog.rules.res.session.ruleset.IlrRuleEvent;
import ilog.rules.res.session.ruleset.IlrRuleInformation;
import ilog.rules.res.session.ruleset.IlrTaskEvent;
import ilog.rules.res.session.ruleset.IlrTaskInformation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the ruleset deployed as the classpath resource <ruleApp>/<ruleset>.rules. Each line holds
 * one rule, "<business name> | <name> <op> <value> | <name> = <value>"; blank lines and lines
 * starting with # are skipped.
 */
public class IlrStatelessSession {
	private static final Pattern CONDITION = Pattern.compile("([^\\s<>=!]+)\\s*(<=|>=|==|!=|<|>)\\s*(.+)");
	private static final Pattern ACTION = Pattern.compile("([^\\s=]+)\\s*=\\s*(.+)");

	public IlrSessionResponse execute(IlrSessionRequest request) throws IOException {
		IlrPath path = request.getRulesetPath();
		List<String[]> rules = load(path);
		Map<String, Object> parameters = new LinkedHashMap<String, Object>(request.getInputParameters());
		List<IlrExecutionEvent> events = new ArrayList<IlrExecutionEvent>();
		Map<String, IlrTaskEvent> tasks = new LinkedHashMap<String, IlrTaskEvent>();
		Map<String, IlrRuleInformation> ruleTable = new LinkedHashMap<String, IlrRuleInformation>();
		for (String[] rule : rules) {
			IlrRuleInformation information = new IlrRuleInformation(rule[0]);
			ruleTable.put(rule[0], information);
			Date start = new Date();
			// A rule's task is its name up to the last dot; a task event stands where its first rule does.
			int dot = rule[0].lastIndexOf('.');
			List<IlrExecutionEvent> target = events;
			if (dot > 0) {
				String task = rule[0].substring(0, dot);
				if (!tasks.containsKey(task)) {
					tasks.put(task, new IlrTaskEvent(new IlrTaskInformation(task), start));
					events.add(tasks.get(task));
				}
				target = tasks.get(task).getSubExecutionEvents();
			}
			if (holds(value(parameters, rule[1]), rule[2], rule[3])) {
				parameters.put(rule[4], literal(rule[5]));
				target.add(new IlrRuleEvent(information, start, new Date()));
			}
		}
		IlrExecutionTrace trace = request.isTraceEnabled() ? new IlrExecutionTrace(events, ruleTable) : null;
		return new IlrSessionResponse(path.getCanonicalPath(), parameters, trace);
	}

	/**
	 * Each rule as { name, condition name, operator, condition value, action name, action value }.
	 */
	private static List<String[]> load(IlrPath path) throws IOException {
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path.getResourceName());
		if (in == null) {
			throw new IOException("Ruleset " + path + " is not deployed: no resource " + path.getResourceName());
		}
		List<String[]> rules = new ArrayList<String[]>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		try {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				if (line.trim().isEmpty() || line.trim().startsWith("#")) {
					continue;
				}
				String[] parts = line.split("\\|", -1);
				Matcher condition = CONDITION.matcher(parts.length == 3 ? parts[1].trim() : "");
				Matcher action = ACTION.matcher(parts.length == 3 ? parts[2].trim() : "");
				if (!condition.matches() || !action.matches() || parts[0].trim().isEmpty()) {
					throw new IOException("Ruleset " + path + ": line does not parse: " + line);
				}
				rules.add(new String[] { parts[0].trim(), condition.group(1), condition.group(2),
						condition.group(3).trim(), action.group(1), action.group(2).trim() });
			}
		} finally {
			reader.close();
		}
		return rules;
	}

	/**
	 * A parameter, or param.property: a Map key or a public getter of a bean. Null when missing.
	 */
	private static Object value(Map<String, Object> parameters, String name) {
		int dot = name.indexOf('.');
		Object root = parameters.get(dot < 0 ? name : name.substring(0, dot));
		if (dot < 0 || root == null) {
			return root;
		}
		String property = name.substring(dot + 1);
		if (root instanceof Map) {
			return ((Map<?, ?>) root).get(property);
		}
		String suffix = Character.toUpperCase(property.charAt(0)) + property.substring(1);
		for (String prefix : new String[] { "get", "is" }) {
			try {
				return root.getClass().getMethod(prefix + suffix).invoke(root);
			} catch (NoSuchMethodException e) {
				// try the next form of getter
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot read " + name, e);
			}
		}
		return null;
	}

	private static boolean holds(Object actual, String operator, String expected) {
		if (actual == null) {
			return false;
		}
		BigDecimal actualNumber = number(String.valueOf(actual));
		BigDecimal expectedNumber = number(expected);
		int comparison = actualNumber != null && expectedNumber != null ? actualNumber.compareTo(expectedNumber)
				: String.valueOf(actual).compareTo(expected);
		switch (operator) {
		case "<":
			return comparison < 0;
		case "<=":
			return comparison <= 0;
		case ">":
			return comparison > 0;
		case ">=":
			return comparison >= 0;
		case "==":
			return comparison == 0;
		default:
			return comparison != 0;
		}
	}

	private static BigDecimal number(String text) {
		try {
			return new BigDecimal(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * A whole number as an Integer, a decimal as a Double, true or false as a Boolean, else text.
	 */
	private static Object literal(String text) {
		BigDecimal number = number(text);
		if (number == null) {
			return text.equals("true") || text.equals("false") ? (Object) Boolean.valueOf(text) : text;
		}
		return number.scale() > 0 ? (Object) number.doubleValue() : (Object) number.intValue();
	}
}
