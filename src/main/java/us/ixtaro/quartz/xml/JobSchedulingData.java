/*
 * Writes Quartz job files as namespace-aware DOM trees. newDocument makes the root
 * job-scheduling-data element with version 2.0, add appends a child element in the NS namespace
 * with optional text, and write serialises a whole document to a file with indentation. main
 * writes an empty document at a given path. save parses the USER folder's quartz_data.xml, or
 * starts a new document when there is none, appends one schedule holding a job and its cron
 * trigger, and then rewrites the file.
 */
package us.ixtaro.quartz.xml;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Trigger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import us.ixtaro.hp.common.Application;
import us.ixtaro.hp.common.DataTypes;

/**
 * Reads and writes the Quartz job file (job-scheduling-data 2.0) that the scheduler's XML plugin
 * loads at start.
 */
public class JobSchedulingData {

    private static final String NS = "http://www.quartz-scheduler.org/xml/JobSchedulingData";

    /**
     * @param args args[0] is the job file, written as an empty job-scheduling-data document
     */
    public static void main(String[] args) throws Exception {
        write(newDocument(), new File(args[0]));
    }

    /**
     * Adds the job and its cron trigger to the USER folder's quartz_data.xml, keeping what it
     * holds.
     */
    public static void save(JobDetail job, Trigger trigger) throws Exception {
        Path jobFile = Application.getApplication(true).getFolder(DataTypes.USER).resolve("quartz_data.xml");
        // The parse goes through the same namespace-aware builder, so existing elements keep their
        // namespace beside the ones added below.
        Document doc = Files.exists(jobFile) ? builder().parse(jobFile.toFile()) : newDocument();
        // Each call appends another schedule element; schedules already in the file are not
        // searched or replaced.
        Element schedule = add(doc.getDocumentElement(), "schedule", null);

        Element jobElem = add(schedule, "job", null);
        add(jobElem, "name", job.getKey().getName());
        add(jobElem, "group", job.getKey().getGroup());
        add(jobElem, "job-class", job.getJobClass().getName());
        Element map = add(jobElem, "job-data-map", null);
        for (Map.Entry<String, Object> data : job.getJobDataMap().entrySet()) {
            Element entry = add(map, "entry", null);
            add(entry, "key", data.getKey());
            // String.valueOf turns a non-string value into its toString text and a null value into
            // "null".
            add(entry, "value", String.valueOf(data.getValue()));
        }

        // The trigger must be a CronTrigger; any other kind throws ClassCastException here, before
        // the file is written.
        CronTrigger cronTrigger = (CronTrigger) trigger;
        // add returns the child it made, so this builds trigger and then cron inside it in a
        // single expression.
        Element cron = add(add(schedule, "trigger", null), "cron", null);
        add(cron, "name", trigger.getKey().getName());
        add(cron, "group", trigger.getKey().getGroup());
        add(cron, "job-name", trigger.getJobKey().getName());
        add(cron, "job-group", trigger.getJobKey().getGroup());
        add(cron, "cron-expression", cronTrigger.getCronExpression());
        // The zone is stored by its ID, for example "UTC".
        add(cron, "time-zone", cronTrigger.getTimeZone().getID());

        // The whole document is written back to the same path, replacing the previous file.
        write(doc, jobFile.toFile());
    }

    private static DocumentBuilder builder() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, parsed elements would carry no namespace URI while new ones
        // carry NS.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder();
    }

    private static Document newDocument() throws Exception {
        Document doc = builder().newDocument();
        Element root = doc.createElementNS(NS, "job-scheduling-data");
        // The version attribute is set without a namespace.
        root.setAttribute("version", "2.0");
        doc.appendChild(root);
        return doc;
    }

    private static Element add(Element parent, String name, String text) {
        Element child = parent.getOwnerDocument().createElementNS(NS, name);
        // Null text leaves a container element with no text node.
        if (text != null)
            child.setTextContent(text);
        parent.appendChild(child);
        return child;
    }

    private static void write(Document doc, File file) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // INDENT adds line breaks; the indent amount is left at the transformer's default.
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(doc), new StreamResult(file));
    }
}
