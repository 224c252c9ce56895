/* The example's own script (the Script component's src). */

/* PageRedirect's onclick: shows the parameters that the component took from its source. */
function showParameters(el) {
	alert(el.getAttribute("parameters"));
	return false;
}

/* Writes the steps of the flow that ConfigScript put in the page into the element "flow". */
function showFlow(flow, steps) {
	var text = flow["name"] + ":";
	for (var name in steps)
		text += " " + name + (steps[name]["nextstep"] ? " -> " + steps[name]["nextstep"] : "") + ";";
	document.getElementById("flow").appendChild(document.createTextNode(text));
}
