/*
 * Downloads an XMLTV guide from the server stored in AppPrefs and collects its programmes through
 * SAX callbacks. fetchEpg builds the request URL from the stored base, username and password, and
 * then parses the response on the calling thread. During the parse, startElement opens a programme
 * and reads its start, stop and channel attributes, and characters buffers text. endElement writes
 * the title and description into the open programme and appends that programme to the list when it
 * closes. Callers read the result afterwards through getProgrammes.
 */
package com.zenvizo.xtreamproiptv.utils.epg;

import android.util.Log;

import com.zenvizo.xtreamproiptv.database.AppPrefs;
import com.zenvizo.xtreamproiptv.models.EpgProgram;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public final class XmlEpgParser extends DefaultHandler {
    private String url = "";
    @NotNull
    private String tag = "XMLHelper";
    /**
     * Text buffered since the most recent start tag.
     */
    @NotNull
    private String text = "";
    /**
     * True from any start tag until the next end tag, so text that follows an end tag is dropped.
     */
    private boolean readingText;
    @NotNull
    private final ArrayList<EpgProgram> programmes = new ArrayList<>();
    /**
     * The programme opened by the latest exact "programme" start tag. It is null until one appears
     * and stays in place after its end tag.
     */
    private EpgProgram currentProgramme;

    /**
     * Blocking: call it off the main thread. Always returns Unit; any failure in building the URL, opening the stream or parsing is
     * logged and leaves the programmes collected so far.
     */
    @Nullable
    public final Object fetchEpg() {
        try {
            AppPrefs serverDInstance = AppPrefs.INSTANCE;
            String username = serverDInstance.getUsername();
            String password = serverDInstance.getPassword();
            // No separator is inserted, and the values are not URL-encoded. A base S, user U and
            // password P give Sxmltv.php?username=U&password=P, so the base needs its own trailing
            // slash.
            String serverUrl = serverDInstance.getUrl()+"xmltv.php?username="+username+"&password="+password;
            url = serverUrl ;
            if (url != null && url.length() > 0 && !StringsKt.equals(url, "", true)) {
                SAXParser mSaxParser;
                XMLReader mXmlReader;
                InputStream inputStream;
                SAXParserFactory mSaxParserFactory = SAXParserFactory.newInstance();
                // Namespace-aware, so that the handler's localName (and the attributes' local
                // names) are filled in.
                mSaxParserFactory.setNamespaceAware(true);
                mSaxParser = mSaxParserFactory.newSAXParser();
                mXmlReader = mSaxParser.getXMLReader();
                mXmlReader.setContentHandler(this);
                // keep the downloaded feed from pulling in external entities
                try {
                    mXmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    mXmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (SAXException ignored) {
                    // the parser does not offer these features
                }
                inputStream = new URL(url).openStream();
                // The parse runs inside this call, and every callback below finishes before it
                // returns.
                mXmlReader.parse(new InputSource(inputStream));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, "Exception: " + e.getMessage());
        }
        return Unit.INSTANCE;
    }

    @NotNull
    public final ArrayList<EpgProgram> getProgrammes() {
        // Returns the live list, so a later fetch changes a list that a caller already holds.
        return this.programmes;
    }

    @Override
    public void characters(@NotNull char[] ch, int start, int length) {
        // A parser may split text into several chunks; all chunks up to the end tag are kept.
        if (this.readingText) {
            // For example, the chunks "Ne" and "ws" leave text as "News".
            this.text = this.text + new String(ch, start, length);
        }
    }

    @Override
    public void endElement(@NotNull String uri, @NotNull String localName, @NotNull String qName) {
        this.readingText = false;
        // Names are compared ignoring case, so TITLE and Title also set the title.
        if (StringsKt.equals(localName, "title", true)) {
            EpgProgram programme = this.currentProgramme;
            // If a title or desc closes before any programme has opened, this check throws. The
            // exception ends the parse, and fetchEpg logs it.
            Intrinsics.checkNotNull(programme);
            programme.setTitle(this.text);
        } else if (StringsKt.equals(localName, "desc", true)) {
            EpgProgram programme = this.currentProgramme;
            Intrinsics.checkNotNull(programme);
            programme.setDescription(this.text);
        } else if (StringsKt.equals(localName, "programme", true)) {
            // Appends the same object that title and desc filled. A programme that has neither
            // element is still added.
            this.programmes.add(this.currentProgramme);
        }
    }

    @Override
    public void startElement(@NotNull String uri, @NotNull String localName, @NotNull String qName, @NotNull Attributes attributes) {
        Log.i(this.tag, "TAG: " + localName);
        this.readingText = true;
        // Resetting the buffer here makes each element's text start empty, so whitespace between
        // sibling tags is discarded.
        this.text = "";
        // This match is exact and case-sensitive, unlike the checks in endElement. Only this
        // branch opens a new programme.
        if (Intrinsics.areEqual(localName, "programme")) {
            this.currentProgramme = new EpgProgram();

            try {
                boolean startFound = false;
                boolean stopFound = false;
                boolean channelFound = false;
                if (attributes.getLength() != 0) {
                    int count = attributes.getLength();

                    // Each attribute is matched by local name, ignoring case. If a name repeats,
                    // the later value overwrites the earlier one.
                    for (int i = 0; i < count; ++i) {
                        if (attributes.getLocalName(i) != null && StringsKt.equals(attributes.getLocalName(i), "start", true)) {
                            startFound = true;
                            EpgProgram programme = this.currentProgramme;
                            if (programme != null) {
                                String value = attributes.getValue(i);
                                programme.setStart(value);
                            }
                        } else if (attributes.getLocalName(i) != null && StringsKt.equals(attributes.getLocalName(i), "stop", true)) {
                            stopFound = true;
                            EpgProgram programme = this.currentProgramme;
                            if (programme != null) {
                                String value = attributes.getValue(i);
                                programme.setStop(value);
                            }
                        } else if (attributes.getLocalName(i) != null && StringsKt.equals(attributes.getLocalName(i), "channel", true)) {
                            channelFound = true;
                            EpgProgram programme = this.currentProgramme;
                            if (programme != null) {
                                String value = attributes.getValue(i);
                                programme.setChannelId(value);
                            }
                        }
                    }
                }

                // A programme that lacks start, stop or channel gets an empty string for that
                // field.
                if (!startFound) {
                    EpgProgram programme = this.currentProgramme;
                    if (programme != null) {
                        programme.setStart("");
                    }
                }

                if (!stopFound) {
                    EpgProgram programme = this.currentProgramme;
                    if (programme != null) {
                        programme.setStop("");
                    }
                }

                if (!channelFound) {
                    EpgProgram programme = this.currentProgramme;
                    if (programme != null) {
                        programme.setChannelId("");
                    }
                }
            } catch (Exception e) {
                // A failure while reading attributes is only printed. The new programme stays
                // current and the parse continues.
                e.printStackTrace();
            }
        }

    }
}
