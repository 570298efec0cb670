package app.reader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// A class to find meta data encoded in EPub.
public class EpubParser 
{
	public String baseDirectory=new String();//local root directory.
	public String fileName=new String();//mybookexample.epub
	/**
	 * URL of the unpacked book's root, under which container.xml, encryption.xml and the display
	 * options file are fetched. It stays empty until resolveBaseUrl fills it, and once set,
	 * resolveBaseUrl leaves it alone.
	 */
	public String rootUrl=new String();
	/**
	 * Full URL of the package document: rootUrl, a slash, then the full-path attribute from
	 * container.xml.
	 */
	public String opfPath=new String();
	/**
	 * Parent URL of opfPath; manifest hrefs, CSS files, media overlays and the TOC are all
	 * resolved against it.
	 */
	public String opfDir=new String();
	/**
	 * Set in completeSpine2 as opfDir plus the TOC href. When findTocHref finds nothing, the
	 * string ends in "null", which parseNcx and parseNav test for before returning early.
	 */
	public String tocUrl=new String();
	public String bookName = new String();
	public String title = new String();
	public String language=new String();

    /**
     * Manifest items in document order, filled by parseOpf and searched linearly by id or href in
     * several methods.
     */
    public ArrayList<ManifestItem> manifest;
	/**
	 * One entry per spine itemref. After completeSpine2 it holds only linear items, possibly
	 * reversed, and each entry's index equals its list position.
	 */
	public ArrayList<ReaderSettings> spine;
	public ArrayList<ReaderSettings> nonLinearItems;
	public ArrayList<GuideReference> guide;
	
	public PageList toc;
	public String tocId;
	/**
	 * Maps a URL-decoded manifest href to its item id; filled in parseOpf and read first by
	 * spineIndexOf.
	 */
	Map <String,String>hrefToId;
	/**
	 * Maps a spine idref to its final position, built at the end of completeSpine2 after
	 * non-linear removal and any reversal.
	 */
	Map <String,Integer>idToSpineIndex;
	/**
	 * 0 when the TOC is an NCX document and 1 when it is a nav document, as chosen in findTocHref.
	 */
	public int tocIndex;

	/**
	 * Set by parseDisplayOptions, then possibly forced true by a rendition:layout meta in
	 * parseOpf; it also decides whether completeSpine2 reverses the spine.
	 */
	public boolean fixedLayout;
	/**
	 * Set from the spine's page-progression-direction, then possibly turned on by the book
	 * language or by any CSS file containing an rtl direction rule.
	 */
	public boolean rightToLeft;
	public boolean verticalWriting;
	/**
	 * Content of the first-pass cover meta; compared case-insensitively with manifest ids to pick
	 * coverItem.
	 */
	String coverId="";
	public ManifestItem coverItem=null;
	public boolean localMode=false;
	public boolean sigil=false;
	public EncryptionData encryption;
	/**
	 * Host name for the HTTP root; when null or blank, localhost is used.
	 */
	public String host="";
	public String displayOptionsPath;
	EntryList displayOptions;
	Context context;
	
	
	/**
	 * Creates empty collections so the parse methods can append to them; nothing is read until
	 * parseBook runs.
	 */
	public EpubParser(Context context, boolean localMode)
	{
		spine = new ArrayList<ReaderSettings>();
		guide = new ArrayList<GuideReference>();
		nonLinearItems = new ArrayList<ReaderSettings>();
		toc = new PageList();
		manifest= new ArrayList<ManifestItem>();
		tocId = new String();
		hrefToId = new HashMap();
		idToSpineIndex = new HashMap();
		displayOptions = new EntryList();
		this.context = context;
		rightToLeft=false;
		this.localMode = localMode;
	}

	/**
	 * Gives each spine item the title of the first TOC entry whose file name matches, comparing
	 * only the last path segment, URL-decoded, without regard to case. It needs the toc to be
	 * filled by parseNcx or parseNav beforehand.
	 */
	void resolveTitles(){
		for (int i = 0; i < spine.size(); i++){
			String t = null;
			try {
				ReaderSettings si = spine.get(i);
				String contentFileName = new File(si.url).getName();
				contentFileName = URLDecoder.decode(contentFileName,"UTF-8");
				for (int j = 0; j < toc.size(); j++){
					PageInfo2 tocitem = toc.getPage(j);
					// With no '#' in the href, indexOf gives -1 and the whole href is kept; for
					// example, "Text/ch1.xhtml" reduces to "ch1.xhtml" on the next line.
					String toContentFileName = tocitem.href.substring(tocitem.href.indexOf("#") + 1);
					toContentFileName = new File(toContentFileName).getName();
					toContentFileName = URLDecoder.decode(toContentFileName,"UTF-8");
					if (toContentFileName.equalsIgnoreCase(contentFileName)){
						t = tocitem.title;
						break;
					}
				}
				// Only the first spine item falls back to "Title"; later unmatched items get a
				// null title.
				if (t == null && i == 0){
					t = "Title";
				}
			} catch (Exception e){ }
			// Runs even after a swallowed exception, so a failed lookup stores whatever t held at
			// that point.
			spine.get(i).title = t;
		}
	}
	
	/**
	 * Turns a TOC href into a spine position. It first looks up the decoded href, for example
	 * "ch%201.xhtml" becoming "ch 1.xhtml", in hrefToId. Any href that cannot be resolved yields
	 * 0, the first spine item.
	 */
	int spineIndexOf(String href)
	{
		String decodedHref=href;
		try{decodedHref = URLDecoder.decode(href,"UTF-8");}
		catch(Exception e){}
		String id = hrefToId.get(decodedHref);
		if (id == null || id.length() == 0){
			// Fallback substring match over the manifest; with no break, the last matching item's
			// id wins.
			for (int i = 0; i < manifest.size(); i++){
				ManifestItem item = manifest.get(i);
				if (item.href.contains(decodedHref)){
					id = item.id;
				}
			}
		}
		if (id == null || id.length() == 0) return 0;
		int returnvalue=0;
		// An id missing from the map unboxes null, throws, and is caught, leaving 0.
		try{returnvalue=(int)idToSpineIndex.get(id);}
		catch(Exception e){}
		return(returnvalue);
	}
	
	/**
	 * Builds rootUrl once, from baseDirectory, fileName and either local mode or a host and port.
	 * Calling it again after rootUrl is set changes nothing.
	 */
	public void resolveBaseUrl(int port)
	{
		try
		{
			// Both fields must be set before the call; otherwise a ReaderException is thrown
			// unchecked.
			if(baseDirectory.isEmpty()||fileName.isEmpty()) throw new ReaderException("FileName or BaseDirectory is mission.");
	  if(rootUrl.isEmpty())	{
		  
		  // Drops one trailing slash, so the "/" joined below does not double it.
		  if(baseDirectory.charAt(baseDirectory.length()-1)=='/') baseDirectory=baseDirectory.substring(0,(baseDirectory.length()-1));
			String http="http://";
			String file="file://";
			if(localMode)baseDirectory=file+baseDirectory;
			else {
				//http://localhost:8080/
				boolean airplane=false;
				// A blank host or airplane mode turning on forces the URL to localhost; a missing
				// context with a host set keeps the host.
				if(host==null||host.isEmpty() ){
					airplane=true;
				}else if(context!=null){
				    airplane = Settings.System.getInt(
                            context.getContentResolver(),
                            Settings.Global.AIRPLANE_MODE_ON, 0) != 0;	
				}
				
				String hostName=host;
				if(airplane)  hostName="localhost";
				// In HTTP mode the local path is discarded and only scheme, host and port remain.
				baseDirectory=http+hostName+":"+port;
				}
		  bookName=stripExtension(fileName);
		  rootUrl=baseDirectory+"/"+bookName;
		  
	  }
		
		}catch(Throwable th){throw sneakyThrow(th);}
		
	}
		
	// returns string value from inputstream.
	private static String readAll(InputStream is) throws UnsupportedEncodingException
	{
		// Reads the stream as UTF-8 line by line and appends "\n" after each line, so the result
		// always ends with a newline unless it is empty. An IOException during reading is logged
		// and the partial text is returned. The stream is closed in every case.
		BufferedReader in=new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuilder sb=new StringBuilder();
		String inputLine;
		try
		{
			while ((inputLine = in.readLine()) != null) sb.append(inputLine+"\n");
		}
		catch(IOException e){e.printStackTrace();}
		finally{try{is.close();}catch(IOException e){e.printStackTrace();}}
		return sb.toString();
	}
		
	// the parsed manifest item with this id; an empty item when there is none
	ManifestItem manifestItemById(String id)
	{
		// The first item with an equal id wins.
		for (ManifestItem item : manifest) if (item.id.equals(id)) return item;
		return new ManifestItem();
	}

	/**
	 * Returns null when no manifest item has the id; completeSpine2 relies on this to skip missing
	 * media overlays.
	 */
	public String getHrefById(String id)
	{
		for(int i=0;i<manifest.size();i++)
		{
			ManifestItem item= manifest.get(i);
			if(item.id.equals(id)) return item.href;
		}
		return null;
	}
	
	// this method find if the OPF is in Right to Left writing mode. if EPUB contains Right to left styles, we consider the OPF as RTL. In this case, Page Navigation will be processed as RTL.
		public void checkRtlStyles()
	{
		
		// Fetches every manifest item whose href contains ".css" and searches its text for a
		// "direction: rtl" rule, allowing any whitespace around the colon.
		for(int i=0;i<manifest.size();i++)
		{
			   ManifestItem item= manifest.get(i);
			   if(!item.href.contains(".css")) continue;
				  String urlString=opfDir+"/"+item.href;
				  String css="";
				  InputStream cssin = null;
				  
				  try 
				   {
					  URL url = new URL(urlString);
					  URLConnection connection = url.openConnection();
					  cssin = connection.getInputStream();
					  css = readAll(cssin);
				  }catch (IOException e) {}
				
				  String rtlRule="direction\\s*:\\s*rtl";
				  String rtlMatch=null;
				
				  Pattern pattern = Pattern.compile(rtlRule); 
				  Matcher matcher = pattern.matcher(css);
				  if(matcher.find()) rtlMatch=matcher.group(0); else rtlMatch="";
				  if(rtlMatch==null) return;
				  // Only ever switches the flag on; a value already set by parseOpf is never
				  // cleared here.
				  if(!rtlMatch.isEmpty()) {rightToLeft=true;}
		  
		}
		
		}
	
	// process spine informations.
	// spine is one of three divisions of OPF.
	public void completeSpine2()
	{ 
		try{
			Log.w("SKYEPUB","completeSpine()");
			// Needs the manifest and tocId from parseOpf; a null href becomes the text "null"
			// inside tocUrl.
			tocUrl=this.opfDir+"/"+findTocHref();
			
			// Size before non-linear removal; the backward removal loop below starts from it.
			int stotalsize = spine.size();
			for(int i=0; i<spine.size(); i++)
			{
				ReaderSettings spineItem=spine.get(i);
				String href=getHrefById(spineItem.idref);
				spineItem.url=opfDir+"/"+href;
				spineItem.href=href;
				  boolean hasSmil = false;
				  String item_id = spineItem.idref;
				  // Looks up the spine item's own manifest entry to see whether it declares a
				  // media-overlay.
				  for (int h = 0; h < manifest.size(); h++){
				   ManifestItem item = manifest.get(h);
				   if (item.id.equals(item_id) == true){
				    if (item.hasMediaOverlay) {
				     hasSmil = true;
				    } 
				    break;
				   }
				  }
				  if (hasSmil){
				   String idref = spineItem.idref;
				   String overlayId = null;
				   for(int sai=0; sai<manifest.size(); sai++)    {
				    ManifestItem manifestItem= manifest.get(sai);
				    if(manifestItem.id.equals(idref)){overlayId=manifestItem.mediaOverlay;break;}
				   }
				   // An overlay id with no manifest item leaves this spine item without an overlay
				   // URL.
				   String smilurl  = getHrefById(overlayId); if (smilurl == null) continue;
				   // Percent-encodes only the last path segment, mapping '+' from URLEncoder to
				   // %20. For example, "smil/Chapter 1.smil" becomes "smil/Chapter%201.smil".
				   String filename = smilurl.replaceFirst(".*/([^/?]+).*", "$1");
				   String encodedfilename = URLEncoder.encode(filename,"UTF-8").replace("+", "%20");
				   smilurl = smilurl.replace(filename, encodedfilename);
				   String href2 = this.opfDir+"/"+smilurl;
				   spineItem.mediaOverlayUrl=href2;		
				   spineItem.hasMediaOverlay = true;
				  }				  
			}
			// End Spine iteration
			
			//remove non linear items from spine
			for(ReaderSettings spineItem: spine)if (spineItem.linear.contains("no")) nonLinearItems.add(spineItem);
			// Walks backward so removing an entry does not shift the indexes still to be visited.
			for (int i = stotalsize - 1; i >= 0; i--){
			   if (spine.get(i).linear.contains("no")) spine.remove(i);
			}
			  
			ArrayList<ReaderSettings> spineNew = new ArrayList<ReaderSettings>();
			// With an odd count, the last item is placed first. Together with the loop below this
			// yields a full reversal: [a,b,c,d,e] becomes e, then d,c,b,a.
			if (spine.size() % 2 != 0)
			{
				int lastIndex = spine.size() - 1;
				spineNew.add(spine.get(lastIndex));
			}	
			// for reverse spine. Comic Epub's Page Order may be reverse-ordered
			if (fixedLayout && rightToLeft)
			{
				// Starts below the item already moved, so no item is added twice; for four items
				// [a,b,c,d] it yields [d,c,b,a].
				for (int i = spine.size() - 1 - spineNew.size(); i >= 0; i--)
				{
					spineNew.add(spine.get(i));
				}
				this.spine = spineNew;
			}
			// Runs after removal and any reversal, so index and idToSpineIndex match the final
			// order used by spineIndexOf.
			for (int i = 0; i < spine.size(); i++){spine.get(i).index = i; idToSpineIndex.put(spine.get(i).idref, i);}

		}catch(Exception e){e.printStackTrace();}
	}
	
	// process NCX element
	public GroupItem parseSequence(Node node)
	{
		
		try{
						  
			// Builds a tree from a SMIL-style sequence element. Each par child becomes a PageInfo4
			// whose style holds the text element's id and src and whose range holds the audio
			// element's id, src and clip times. Each nested seq becomes a sub-group, parsed
			// recursively.
			GroupItem group=new GroupItem();
			
			String nodeName=node.getNodeName();
			String nodeName2=localName(nodeName);
			
			
			if(nodeName.equalsIgnoreCase("body"))
			{
				
			}else
			{
				if(node.getAttributes().getNamedItem("id")!=null) node.getAttributes().getNamedItem("id").getNodeValue();
				if(node.getAttributes().getNamedItem("epub:textref")!=null) node.getAttributes().getNamedItem("epub:textref").getNodeValue();
             if(node.getAttributes().getNamedItem("epub:type")!=null) node.getAttributes().getNamedItem("epub:type").getNodeValue();				 
			}
			
			// Whitespace and text nodes are named "#text", so they match neither "par" nor "seq"
			// and their null attribute maps are never read.
			NodeList cl=node.getChildNodes();
			for(int i=0;i<cl.getLength();i++)
			{
				Node nd=cl.item(i);
				String nodeName3=localName(nd.getNodeName());
				if(nodeName3.equalsIgnoreCase("par"))
				{
					PageInfo4 par=new PageInfo4();
					if(nd.getAttributes().getNamedItem("id")!=null)	par.title=nd.getAttributes().getNamedItem("id").getNodeValue();
					if(nd.getAttributes().getNamedItem("epub:type")!=null) par.href=nd.getAttributes().getNamedItem("epub:type").getNodeValue();
					
					NodeList cl2=nd.getChildNodes();
					for(int j=0;j<cl2.getLength();j++)
					{
						Node nd2=cl2.item(j);
						String nodeName4=localName(nd2.getNodeName());
						
						if(nodeName4.equalsIgnoreCase("text"))
							{if(nd2.getAttributes().getNamedItem("id")!=null) par.style.title=nd2.getAttributes().getNamedItem("id").getNodeValue();
							if(nd2.getAttributes().getNamedItem("src")!=null) par.style.href=nd2.getAttributes().getNamedItem("src").getNodeValue();
							}
						if(nodeName4.equalsIgnoreCase("audio"))
							{
							if(nd2.getAttributes().getNamedItem("id")!=null ) par.range.id=nd2.getAttributes().getNamedItem("id").getNodeValue();
							if(nd2.getAttributes().getNamedItem("src")!=null ) {par.range.src=nd2.getAttributes().getNamedItem("src").getNodeValue();}
							if(nd2.getAttributes().getNamedItem("clipBegin")!=null    ) par.range.beginText=nd2.getAttributes().getNamedItem("clipBegin").getNodeValue();
							if(nd2.getAttributes().getNamedItem("clipEnd")!=null		   )  par.range.endText=nd2.getAttributes().getNamedItem("clipEnd").getNodeValue();
							}
					}// end of parse par
					// Called after both text and audio children are read, so the clip times are
					// set before normalizing.
					par.range.normalize();
				group.children.add(par);
				}
				if(nodeName3.equalsIgnoreCase("seq"))
				{
					GroupItem subGroup=parseSequence(nd);
					group.children.add(subGroup);
				}
			}// end of for
			
			return(group);
	
		}catch(Exception e){throw e;}
		
	}
	
	/**
	 * Reads META-INF/container.xml under rootUrl and takes the first rootfile element's full-path
	 * to set opfPath and opfDir. It must run after resolveBaseUrl and before parseOpf.
	 */
	public void parseContainer()
	{
		try
		{
		try
		{
			String contst = rootUrl+"/META-INF/container.xml";
			URL url = new URL(contst);
			URLConnection connection = url.openConnection();
	        // Connect timeout in milliseconds; a server that does not answer fails the parse
	        // quickly.
	        connection.setConnectTimeout(1000);
			InputStream contin =  connection.getInputStream();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = dbf.newDocumentBuilder();
	        Document document; try{document = documentBuilder.parse(contin);} finally{contin.close();}
			NodeList nodeList = document.getElementsByTagName("rootfile");
	        Node node = nodeList.item(0);
			// full-path = OEBPS/content.opf -> fullpath is on rootUrl(zip) because opf is on zip not on extracted folder
	        String fullpath = node.getAttributes().getNamedItem("full-path").getNodeValue();
			opfPath = rootUrl+"/"+fullpath;
			String opfDirPath = (new File(opfPath)).getParent();
			if(opfDirPath.contains("http:")) opfDir = opfDirPath.replace("http:","http:/");
			else opfDir = opfDirPath;					
		}
		catch(Exception e)
		{
			// Code 11 at level 1 is broadcast before the exception is rethrown.
			sendError(11,1,"Error Detected while parsing container.xml.");
			e.printStackTrace();
			throw e;
		}
		}catch(Throwable th){throw sneakyThrow(th);}
	}

	/**
	 * Reads META-INF/encryption.xml into an EncryptionData: the root uuid, plus one
	 * ReaderComponents per EncryptedData with its algorithm, KeyInfo resource and decoded cipher
	 * reference URI. One entry per EncryptedKey element is appended as well.
	 */
	public void parseEncryption()
	{
		try
		{

			String enst = rootUrl+"/META-INF/encryption.xml";
			
			URL url = new URL(enst);
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(1000);
		
			InputStream enin =  connection.getInputStream();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = dbf.newDocumentBuilder();
	        Document document; try{document = documentBuilder.parse(enin);} finally{enin.close();}
	        // Created only after the document parses, so a missing or malformed file leaves
	        // encryption null.
	        encryption = new EncryptionData();
	        if(document.getDocumentElement().getAttributes().getNamedItem("uuid")!=null) encryption.uuid= document.getDocumentElement().getAttributes().getNamedItem("uuid").getNodeValue();
	        
			NodeList nodeList = document.getElementsByTagName("EncryptedData");
			for(int i = 0;i<nodeList.getLength();i++)
	    	{
	    		Node node = nodeList.item(i);
	    		ReaderComponents encryptedData = new ReaderComponents();
	    		String Id_value=null;if(node.getAttributes().getNamedItem("Id")!=null) Id_value= node.getAttributes().getNamedItem("Id").getNodeValue();
	    		NodeList encdNodeList = node.getChildNodes();
	    		for(int k=0;k<encdNodeList.getLength();k++)
	    		{
	    			Node enNode = encdNodeList.item(k);
	    			String loc_name = localName(enNode.getNodeName());
	    			if(loc_name.equals("EncryptionMethod"))
	    			{
	    				SpeechText method = new SpeechText();
	    				if(enNode.getAttributes().getNamedItem("Algorithm")!=null) method.algorithm = enNode.getAttributes().getNamedItem("Algorithm").getNodeValue();
	    				encryptedData.encryptionMethod = method;
	    			}
	    			if(loc_name.equals("KeyInfo"))
	    			{
	    				KeyInfo keyInfo = new KeyInfo();
	    				NodeList keyInfo_NodeList = enNode.getChildNodes();
	    				for(int t=0;t<keyInfo_NodeList.getLength();t++)
	    				{
	    					Node keyInfo_Node = keyInfo_NodeList.item(t);
	    					String keyInfoNode_name = localName(keyInfo_Node.getNodeName());
	    					if(keyInfoNode_name.equals("resource")) keyInfo.resource=keyInfo_Node.getTextContent();
	    					if(keyInfoNode_name.equals("KeyName"))
	    					{
	    						 String keyInfoNR_value  = keyInfo_Node.getTextContent();// This is missing information
	    					}
	    					
	    					if(keyInfoNode_name.equals("RetrievalMethod"))
	    					{
	    						String keyInfoNode_uri=null;
	    						if(keyInfo_Node.getAttributes().getNamedItem("URI")!=null) keyInfoNode_uri=keyInfo_Node.getAttributes().getNamedItem("URI").getNodeValue();// This is missing information
	    						String keyInfoNode_type=null;
	    						if(keyInfo_Node.getAttributes().getNamedItem("Type")!=null) keyInfoNode_type=keyInfo_Node.getAttributes().getNamedItem("Type").getNodeValue();// This is missing information
	    					}
	    				}
	    				encryptedData.keyInfo=keyInfo;
	    			}
	    				if(loc_name.equals("CipherData"))
	    				{
	    					ChapterText cipherData = new ChapterText();
	    					NodeList cipherNodeList = enNode.getChildNodes();
	    					for(int m=0;m<cipherNodeList.getLength();m++)
	    					{
	    						Node cipherNode = cipherNodeList.item(m);
	    						String cipherNodeName = localName(cipherNode.getNodeName());
	    						if(cipherNodeName.equals("CipherReference"))
	    						{
	    							// Decoded as UTF-8, so a reference such as "fonts/a%20b.otf"
	    							// is stored as "fonts/a b.otf".
	    							if(cipherNode.getAttributes().getNamedItem("URI")!=null) cipherData.uri =URLDecoder.decode(cipherNode.getAttributes().getNamedItem("URI").getNodeValue(),"UTF-8").toString();
	    						}
	    						if(cipherNodeName.equals("CipherValue")){String cipherValue=cipherNode.getTextContent();}
	    					}
	    					encryptedData.cipherData=cipherData;	
	    				}
	    			
	    		}
	    		encryption.encryptedData.add(encryptedData);
	    	}
			
			NodeList nodeList2 = document.getElementsByTagName("EncryptedKey");
			for(int i=0; i<nodeList2.getLength();i++)
			{
				Node keyNode = nodeList2.item(i);
				EncryptedKey encryptedKey = new EncryptedKey();
				String id_value2=null;if(keyNode.getAttributes().getNamedItem("Id")!=null) id_value2 = keyNode.getAttributes().getNamedItem("Id").getNodeValue();
				NodeList newnode2 = keyNode.getChildNodes();
				for(int l=0;l<newnode2.getLength();l++)
				{
					Node node2 = newnode2.item(l);
					String name = localName(node2.getNodeName());
					if(name.equals("EncryptionMethod"))
					{
						String algo_name2=null;if(node2.getAttributes().getNamedItem("Algorithm")!=null) algo_name2 = node2.getAttributes().getNamedItem("Algorithm").getNodeValue();
					}
					if(name.equals("KeyInfo"))
					{
						NodeList newnode3 = node2.getChildNodes();
						for(int b=0;b<newnode3.getLength();b++)
						{
							Node node3 = newnode3.item(b);
							String nodename2 = localName(node3.getNodeName());
							if(nodename2.equals("resource"))
							{
								String resource = node3.getTextContent();
							}
							if(nodename2.equals("KeyName"))
							{
								String keyname = node3.getTextContent();
							}
							if(nodename2.equals("RetrievalMethod"))
							{
								String rmuri =null; if(node3.getAttributes().getNamedItem("URI")!=null)  rmuri = node3.getAttributes().getNamedItem("URI").getNodeValue();
								String rmtype = null; if(node3.getAttributes().getNamedItem("Type")!=null) rmtype = node3.getAttributes().getNamedItem("Type").getNodeValue();
							}
						}
					}
					if(name.equals("CipherData"))
					{
						NodeList newnode4 = node2.getChildNodes();
						for(int c=0;c<newnode4.getLength();c++)
						{
							Node node4 = newnode4.item(c);
							String node4name = localName(node4.getNodeName());
							if(node4name.equals("CipherReference"))
							{
								String cruri = null;
								 if(node4.getAttributes().getNamedItem("URI")!=null) cruri = node4.getAttributes().getNamedItem("URI").getNodeValue();
							}
							if(node4name.equals("CipherValue"))
							{
								String cvalue4 = node4.getTextContent();
							}
						}
					}
				}
				encryption.encryptedKeys.add(encryptedKey);
			}	
		
			Log.w("SKYEPUB","parseEncryption finished");
		}
		
		catch (Exception e)
		{
			// Broadcasts code 12 but does not rethrow; parsing of the rest of the book goes on.
			sendError(12,2,"Error Detected while parsing encryption.xml.");
		}
	}
		
	/**
	 * Appends one PageInfo2 per navPoint in the NCX at tocUrl, with title, src, href, fragment,
	 * nesting depth and spine index. It needs the manifest maps and idToSpineIndex from parseOpf.
	 */
	public void parseNcx()
	{
		try
		{
			try
			{
				if(tocUrl.contains("null"))return;
				URL ncx = new URL(tocUrl);
				URLConnection connection = ncx.openConnection();
				connection.setConnectTimeout(1000);
				InputStream in =  connection.getInputStream();
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder documentBuilder = dbf.newDocumentBuilder();
		        Document document; try{document = documentBuilder.parse(in);} finally{in.close();}
				// Returns nested navPoints too, in document order, so a parent is always added
				// before its children.
				NodeList nodeList= document.getElementsByTagName("navPoint");
				
				for (int i = 0; i < nodeList.getLength(); i++)
			    {				
					Node node = nodeList.item(i);
					
					String node_name = localName(node.getNodeName());
		            if (node_name.equals("navPoint"))
		            {
		            	PageInfo2 page = new PageInfo2();
		                NodeList nodeChildren = node.getChildNodes();
		     
		                for (int j = 0; j < nodeChildren.getLength(); j++)
		                {
		                    Node firstChild = nodeChildren.item(j);
		                    
		                    if(firstChild.getNodeName().equals("navLabel"))
		                    {
		                        NodeList navLabelList = firstChild.getChildNodes();
		                        for (int k = 0; k < navLabelList.getLength(); k++)
		                        {
		                            Node textNode = navLabelList.item(k);
		                            
		                            if(textNode.getNodeName().equals("text"))
		                            {
		                            	page.title = textNode.getTextContent();
		                            }
		                        }
		                    }
		                    
		                    if(firstChild.getNodeName().equals("content"))
		                    {
		                    	page.src = firstChild.getAttributes().getNamedItem("src").getNodeValue();
		                    	// "ch1.xhtml#sec2" splits into href "ch1.xhtml" and fragment
		                    	// "sec2"; without '#', the fragment is empty.
		                    	int loc = page.src.indexOf('#');
		                    	if(loc!=-1)
		                    	{
		                    	page.href = page.src.substring(0,loc);
		                        page.fragment = page.src.substring(loc+1, page.src.length()); 	
		                    	  }else
		                    	  {
		                    	   page.href=page.src;
		                    	   page.fragment="";
		                    	  }	
		                    }
		                }
		                // Counts navPoint ancestors: a navPoint directly under navMap has depth 0,
		                // and one inside another navPoint has depth 1.
		                Node innerNode = node.getParentNode();
		                while ((innerNode != null)  && innerNode.getNodeName().equals("navPoint"))
		                {
		                	innerNode = innerNode.getParentNode();
		                	page.depth++;
		                }
		                page.spineIndex = spineIndexOf(page.href);
						toc.pages.add(page);
		            }
			    }
			}
			catch(Exception e)
			{
				throw e;
			}
		}
		catch(Throwable th){throw sneakyThrow(th);}
	}

	/**
	 * Treats the TOC at tocUrl as an XHTML nav document and adds one flat entry for each anchor in
	 * it.
	 */
	public void parseNav()
	{
		try
		{
			try
			{
				if(tocUrl.contains("null"))return;
				URL ncx = new URL(tocUrl);
				URLConnection connection = ncx.openConnection();
				connection.setConnectTimeout(1000);
				InputStream in =  connection.getInputStream();
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder documentBuilder = dbf.newDocumentBuilder();
		        Document document; try{document = documentBuilder.parse(in);} finally{in.close();}
				// Every a element in the whole document is taken, not only those inside a nav
				// element; an anchor without href throws and is rethrown.
				NodeList nodeList= document.getElementsByTagName("a");
				
				for (int i = 0; i < nodeList.getLength(); i++)
			    {				
					PageInfo2 page = new PageInfo2();
					Node node = nodeList.item(i);
					page.src = node.getAttributes().getNamedItem("href").getNodeValue();
            		int loc = page.src.indexOf('#');
            		if(loc!=-1){
            			page.href = page.src.substring(0,loc);
            			page.fragment = page.src.substring(loc+1, page.src.length());
            	}else
            	{
            		page.href=page.src;
            		page.fragment="";
            	}	
            	page.title = node.getTextContent();
            	// All nav entries are flat, since nesting is not measured here.
            	page.depth = 0;
            	page.spineIndex = spineIndexOf(page.href);
				toc.pages.add(page);
			    }
			}
			catch(Exception e)
			{
			
				
				 throw e;
			}
		}
		catch(Throwable th){throw sneakyThrow(th);}
	}
	/**
	 * Cuts at the last dot, so "my.book.epub" gives "my.book"; a name with no dot comes back
	 * unchanged.
	 */
	private String stripExtension(String filename) {
		if (filename == null) {
		return null;
		}
	
		int lastdot = filename.lastIndexOf(".");
		if (lastdot == -1) {
		return filename;
		}
	
		return filename.substring(0, lastdot);
	}
	/**
	 * Checks three setup conditions before any parsing: the book file exists at one of two paths,
	 * the INTERNET permission is granted, and cleartext HTTP to localhost is allowed. Each failure
	 * is broadcast with its own code, codes 1 to 3, and one ReaderException follows after all
	 * checks, so every problem is reported in one pass. It reads context directly, so a context is
	 * required here.
	 */
	private void diagnose(){
		try{
		boolean error=false;
		
		String fn=stripExtension(this.fileName);		
		// The book may sit in a folder named after itself, as in base/book/book.epub, or directly
		// in the base directory.
		String path1=baseDirectory+File.separator+fn+File.separator+fileName;
		String path2=baseDirectory+File.separator+fileName;
		File file1=new File(path1);
		File file2=new File(path2);
				
		if(!file1.exists() && !file2.exists()){
			error=true;
			sendError(1,1,fileName+" is not fount at \n"+path2+" \nor \n"+path1);
		}
		
		if(context.checkSelfPermission("android.permission.INTERNET")!=PackageManager.PERMISSION_GRANTED){error=true;	sendError(2,1,"PERMISSION.INTERNET must be Granted!. \nAdd  <uses-permission android:name=\"android.permission.INTERNET\" /> in AndroidManifex.xml.");}
		
		// checks whether cleartext access to localhost is allowed
		try
		{
			// Connects with a 100 ms timeout. Only an exception whose message names the cleartext
			// policy counts as an error; a refused connection is ignored.
			URL url = new URL("http://localhost");
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(100);
	        connection.connect();	
		}catch(Exception e)
		{
			if(e.getMessage()!=null && e.getMessage().contains("Cleartext HTTP traffic to localhost not permitted"))
			{
				String err="The access to localhost must be allowed!\nmake \"nework_security.xml\" in your project  Android > res > xml.\n\n";
				err+="<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<network-security-config>\n    <domain-config cleartextTrafficPermitted=\"true\">\n        <domain includeSubdomains=\"true\">127.0.0.1</domain>\n        <domain includeSubdomains=\"true\">localhost</domain>\n    </domain-config>\n</network-security-config>\n\n";
				err+="Add android:networkSecurityConfig=\"@xml/network_security\" in Application element in AndroidManifest.xml.";
				sendError(3,1,err);
				error=true;
			}
		}
		
	if(error){
		throw new ReaderException("SKYERROR is detected while diagnosing setting.");
		}
		}catch(Throwable th){throw sneakyThrow(th);}
}
	/**
	 * Parses the package document at opfPath in order: meta tags (layout, cover id), metadata
	 * (title, language), manifest, spine, cover fallback and guide. It then derives the writing
	 * direction flags and calls completeSpine2. Meta tags come first so coverId is known when
	 * manifest items are compared with it.
	 */
	public void parseOpf()
	{
		try
		{
			try
			{
				URL opf = new URL(opfPath);
				URLConnection connection = opf.openConnection();
				connection.setConnectTimeout(1000);
				InputStream in =  connection.getInputStream();
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder documentBuilder = dbf.newDocumentBuilder();
		        Document document; try{document = documentBuilder.parse(in);} finally{in.close();}
		        
		        // META from meta tag in header
		        NodeList metaNodeList = document.getElementsByTagName("meta");
		       // Scans every meta element in the document, both property-style and
		       // name/content-style.
		       for(int ii = 0;ii<metaNodeList.getLength();ii++)
		        {
		        	Node node = metaNodeList.item(ii);
		        
		        	if(node.getAttributes().getNamedItem("property")!=null)
		        	{
		        	String property = node.getAttributes().getNamedItem("property").getNodeValue();
		        	if(property.equals("rendition:layout")){
		        		String renditionLayout = node.getTextContent();
		        		// Only "pre-paginated" turns fixedLayout on; this pass never turns it off.
		        		if(renditionLayout!=null && renditionLayout.equals("pre-paginated")) fixedLayout = true;
		        	}
		        	if(property.equals("rendition:spread")){
		        	try
		        	{
		        		String rendition_spread = node.getTextContent();
		        		if(rendition_spread!=null && !rendition_spread.equals("none"))
		        		{
		        			if(rendition_spread.equals("landscape")){}
		        			else if(rendition_spread.equals("portrait")){}
		        			else if(rendition_spread.equals("both")){}
		        			else if(rendition_spread.equals("auto")){}
		        		}
		        	}finally{}
		        	}
		        	if(property.equals("rendition:orientation")){
		        	try
		        	{
		        		String rendition_orientation = node.getTextContent();
		        		if(rendition_orientation!=null && !rendition_orientation.equals("auto"))
		        		{
		        			if(rendition_orientation.equals("landscape")){}
		        			else if(rendition_orientation.equals("portrait")){}
		        		}
		        	}finally{}
		        	}
		        	}
		        	
		        	
		        	//meta data
		        	if(node.getAttributes().getNamedItem("name")!=null)
		        	{
		        	String metaName = node.getAttributes().getNamedItem("name").getNodeValue();
		        	String metaContent = node.getAttributes().getNamedItem("content").getNodeValue();
		        	// Substring match, so any meta name containing "cover" sets the cover id, and
		        	// a later one replaces an earlier one.
		        	if(metaName.contains("cover")) coverId = metaContent;
		        	if(metaName.contains("generator"))
		        	{
		        		if(metaContent.contains("PubCoder")){}
		        	}
		        	if(metaName.contains("Sigil")) sigil = true;
		        }
		       }
		        // for opf:metadata
		        
		        Node metaData = document.getElementsByTagName("metadata").item(0);
		        if(metaData==null)
		        {
		        	metaData = document.getElementsByTagName("opf:metadata").item(0);
		        }
		        NodeList property = metaData.getChildNodes();

		        // Child names are compared after localName, so "dc:title" and "title" are treated
		        // the same.
		        for(int i=0;i<property.getLength();i++)
		        {
		        	Node propnode = property.item(i);
		        	String name = localName(propnode.getNodeName());
		        	
		        	if(name.equals("title")) title=propnode.getTextContent();
		        	else if(name.equals("creator") || name.equals("subject"))	propnode.getTextContent();
		        	else if(name.equals("language")) language = propnode.getTextContent();
		        	else if(name.equals("rights")){	String rights_value = propnode.getTextContent(); }       	
		        	else if(name.equals("publisher")){}
		        	else if(name.equals("identifier")){}
		        	else if(name.equals("description")){}
		        	else	if(name.equals("source")){}
		        	else	if(name.equals("date")){}
		        }

		        Node managenode = document.getElementsByTagName("manifest").item(0);
		        NodeList manifestNodeChildren = managenode.getChildNodes();

		        for(int j=0;j<manifestNodeChildren.getLength();j++)
		        {
		        	Node manifestnode = manifestNodeChildren.item(j);
		        	String manifestName = localName(manifestnode.getNodeName());
		        	if(manifestName.equals("item"))
		        	{
		        		ManifestItem item = new ManifestItem();

		        		item.id = manifestnode.getAttributes().getNamedItem("id").getNodeValue();
		        		String id_value = manifestnode.getAttributes().getNamedItem("id").getNodeValue();		 
		        		if(id_value.toLowerCase().contains("palaoo_options")) {}
		        		
		        		item.href = manifestnode.getAttributes().getNamedItem("href").getNodeValue();
		        		
		        		// Accepts either spelling of the media type attribute; with neither, the
		        		// item keeps its default.
		        		if(manifestnode.getAttributes().getNamedItem("media-type")!=null)item.mediaType = manifestnode.getAttributes().getNamedItem("media-type").getNodeValue();
		        		else if(manifestnode.getAttributes().getNamedItem("mediatype")!=null) item.mediaType = manifestnode.getAttributes().getNamedItem("mediatype").getNodeValue();
		        		if(manifestnode.getAttributes().getNamedItem("properties")!=null)item.properties = manifestnode.getAttributes().getNamedItem("properties").getNodeValue();
		        		if(manifestnode.getAttributes().getNamedItem("media-overlay")!=null)
		        		{
		        			item.mediaOverlay=manifestnode.getAttributes().getNamedItem("media-overlay").getNodeValue();
		        			item.hasMediaOverlay=true;
		        		}
		        			String itemId=item.id;
		        			// Case-insensitive, so id "Cover" matches a meta content of "cover".
		        			boolean isCover=itemId.equalsIgnoreCase(coverId);
		        			if(isCover) coverItem=item;
		        		
		        		manifest.add(item);
		        		String key=null;
		        		try {
							key = URLDecoder.decode(item.href,"UTF-8");
						} catch (Exception e) {
						
						}
		        		// Keyed by the decoded href so spineIndexOf can match hrefs written with
		        		// or without percent escapes; a decode failure stores the key null.
		        		hrefToId.put(key, item.id);
		        }
		        }
		        
		          Node spnode =  document.getElementsByTagName("spine").item(0);
		          try
		          {
		        	   // A spine without a toc attribute throws here, and tocId defaults to "ncx".
		        	   tocId = spnode.getAttributes().getNamedItem("toc").getNodeValue();
		          }catch(Exception e){
		        	  		tocId ="ncx";
		        
		          }
		          try 
		          {
		                // Any value other than "rtl", or a missing attribute, sets the flag false.
		                String prog=spnode.getAttributes().getNamedItem("page-progression-direction").getNodeValue();
		                if(prog.equalsIgnoreCase("rtl")) rightToLeft=true; else rightToLeft=false; 
		          }catch(Exception e)   { rightToLeft=false;}
		          NodeList spNodeChildren = spnode.getChildNodes();

		          for(int j=0;j<spNodeChildren.getLength();j++)
		          {
		        	  	Node spnode2 = spNodeChildren.item(j);
		        	  	String spNodeName = localName(spnode2.getNodeName());
		        	  	if(spNodeName.equals("itemref"))
		        	  	{
		        	  		ReaderSettings itref = new ReaderSettings();
		        	  		itref.idref = spnode2.getAttributes().getNamedItem("idref").getNodeValue();
		        	  		Node linearNode=spnode2.getAttributes().getNamedItem("linear");
		        	  		// A missing linear attribute means linear, so only items marked "no"
		        	  		// are removed in completeSpine2.
		        	  		if (linearNode!=null){itref.linear=linearNode.getNodeValue();} else{ itref.linear="yes";}
		        	  		
		        	  		spine.add(itref);
		        	  	}
		        	  	
		          }
		          
		          // Without a matching cover meta, the cover becomes an image item whose href or
		          // id contains "cover". With no break in the loop, the last such item in manifest
		          // order is chosen.
		          if(coverItem==null)
		          {
		        	  Node manifestElement =  document.getElementsByTagName("manifest").item(0);
		        	  for(int j=0;j<manifestElement.getChildNodes().getLength();j++)
		        	  {
		        		  Node itemNode = manifestElement.getChildNodes().item(j);
		        		  String itemNodeName = localName(itemNode.getNodeName());
		        		  if(itemNodeName.equals("item"))
		        		  {
		        			  ManifestItem item = manifestItemById(itemNode.getAttributes().getNamedItem("id").getNodeValue());
		        			  if(item.mediaType.contains("image"))
		        			  {
		        				  if(item.href.contains("cover")||item.id.contains("cover"))
		        				  {
		        					  coverItem=item;		        					  
		        				  }
		        			  }
		        		  }
		        		  
		        	  }
		        	  
		          }
		         
		          // Appends one GuideReference per reference element.
		          Node guNode = document.getElementsByTagName("guide").item(0);
		          // guide is not mandatory. so we check if exists.
		          if(guNode!=null)
		          {
		        	  NodeList guNodeChildren = guNode.getChildNodes();	  
		        	  for(int j=0;j<guNodeChildren.getLength();j++)
			          {
			        	  	Node guNode2 = guNodeChildren.item(j);
			        	  	String guNodeName = localName(guNode2.getNodeName());
			        	  	if(guNodeName.equals("reference"))
			        		{
			        	  		GuideReference gref = new GuideReference();
			        	  		if(guNode2.getAttributes().getNamedItem("type")!=null) guNode2.getAttributes().getNamedItem("type").getNodeValue(); 
			        	  		if(guNode2.getAttributes().getNamedItem("title")!=null) guNode2.getAttributes().getNamedItem("title").getNodeValue();
			        	  		if(guNode2.getAttributes().getNamedItem("href")!=null) guNode2.getAttributes().getNamedItem("href").getNodeValue();
			        	  		guide.add(gref);
			        		}
			          }       	  
		          }
		          // this region refer to iOS writing-mode.
		          if (rightToLeft && (language.contains("ja") || language.contains("ko") ||language.contains("zh")))
		          {
		              // Vertical writing needs both right-to-left progression and a language
		              // containing ja, ko or zh; it is decided before the language-based direction
		              // check below.
		              verticalWriting = true;
		          }
		          else
		          {
		              verticalWriting = false;
		          }
		          if (!rightToLeft)
		          {
		              // Substring test on the language text, so "ar-EG" or "he" turn right-to-left
		              // on.
		              if(language.contains("ar")||language.contains("ara")||language.contains("fa")||language.contains("fas")||language.contains("he")||language.contains("heb"))
		            	  rightToLeft=true;
		          }
		          // Needs the manifest, spine, tocId, fixedLayout and rightToLeft set above.
		          completeSpine2();
		          
		          
			}
			catch(Exception e)
			{
			
				// Code 14 is broadcast and the exception rethrown, so parseBook also reports code
				// 10.
				sendError(14,1,"Error Detected while parsing opf");
				e.printStackTrace();
				throw e;
			}
			
		}
		catch(Throwable th){throw sneakyThrow(th);}
	}
	
	/**
	 * Runs the whole load. Each step needs fields set by the step before it: resolveBaseUrl gives
	 * rootUrl for container and options, parseContainer gives opfPath for parseOpf, and parseOpf
	 * gives the manifest and opfDir for checkRtlStyles.
	 */
	public void parseBook(int port)
	{
		try
		{
			Log.w("SKYEPUB","parseXML");
		
			// Throws before any URL is built if the file, the permission or the localhost check
			// fails.
			diagnose();
			resolveBaseUrl(port);
			
			// Encryption happens in EPUB Font Protection.
				try {
					// Encryption data is optional; parseEncryption reports its own failures and
					// never throws from a parse error.
					parseEncryption();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			// Below has different steps for EPUB document parsing
			parseContainer();
		    //parse com.apple.ibooks.display-options.xml
			displayOptionsPath=rootUrl+"/"+"META-INF/com.apple.ibooks.display-options.xml";
			// A missing or unreadable options file resets fixedLayout to false; parseOpf, which
			// runs next, can still set it to true.
			try{parseDisplayOptions();}catch(Exception e){this.fixedLayout=false;}
			parseOpf();
		       // Runs after parseOpf because it reads the manifest and opfDir.
		       checkRtlStyles();
		 // new Handler() binds to the calling thread's Looper, so parseBook must run on a thread
		 // that has one.
		 new Handler().post(new ReaderLoadTask(this));
		}catch(Exception e){
			// Broadcasts code 10 at level 2, then rethrows to the caller.
			sendError(10,2,"Error Detected while parseXML.");
			throw e;
		}
	}
	
	/**
	 * Returns "" for an empty spine or an index past the end; otherwise it returns the title set
	 * by resolveTitles, which may be null.
	 */
	public String getSpineTitle(int loc)
	{
		if(this.spine==null || spine.size()==0)return "";
		if(loc>spine.size()-1)return "";
		else return spine.get(loc).title;
	}
	
	/**
	 * Keeps the text after the last colon, so "opf:metadata" gives "metadata" and a name without a
	 * prefix is returned as is.
	 */
	public String localName(String name){
		if (name == null) return null;
		int locIndex = name.lastIndexOf(":");
		if (locIndex == -1) {
			return name;
		}

		return name.substring(locIndex + 1, name.length());
	}
	
	/**
	 * Finds the TOC href in three steps: the manifest item named by tocId (defaulting to "ncx"),
	 * then an item with id "toc", then the first item whose properties contain "nav". It sets
	 * tocId and tocIndex as a side effect and returns null when all three fail.
	 */
	public String findTocHref() {
		if (tocId == null || tocId.length() == 0|| tocId.contains("null")){
			tocId = "ncx";
		}
		for (int i = 0; i < manifest.size(); i++) {
			ManifestItem item = manifest.get(i);
			if (item.id.equals(tocId)) {
				tocIndex = 0;
				return item.href;
			}
		}
		// Not found, if the spine toc attribute did not point to a tag in the
		// manifest, then we must look for an item with the id of "toc"
		tocId = "toc";
		for (int i = 0; i < manifest.size(); i++) {
			ManifestItem item = manifest.get(i);
			if (item.id.equals(tocId)) {
				// An item with id "toc" counts as NCX only if its media type mentions ncx;
				// otherwise it is treated as nav.
				tocIndex = item.mediaType.contains("ncx") ? 0 : 1;
				return item.href;
			}
		}
		// Not found, if this is not found, try a Nav toc
		for (int i = 0; i < manifest.size(); i++) {
			ManifestItem item = manifest.get(i);
			// Substring test, so a properties value like "nav scripted" also matches.
			if (item.properties.contains("nav")) {
				tocIndex = 1;
				return item.href;
			}
		}
		return null;
	}
	
	/**
	 * Reads the display options file and stores each platform element as an EntryList of
	 * name/value options. A fixed-layout option of "true" or "false" sets fixedLayout directly.
	 */
	public void parseDisplayOptions(){

		try{
		try{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = dbf.newDocumentBuilder();
        // Parsed straight from the URI string, with no connect timeout, unlike the other fetches.
        Document document = documentBuilder.parse(displayOptionsPath); 
		NodeList nodes = document.getElementsByTagName("platform");
		for(int i=0;i<nodes.getLength();i++)
		{
			Node node = nodes.item(i);
			EntryList platform = new EntryList();
			displayOptions.items.add(platform);
			node.getAttributes().getNamedItem("name").getNodeValue();
			NodeList children = node.getChildNodes();
			for(int j=0;j<children.getLength();j++)
			{
				Node child = children.item(j);
				if(child.getNodeName().equals("option")){
					TextPair option = new TextPair();
					option.name = child.getAttributes().getNamedItem("name").getNodeValue();
					option.value = child.getTextContent();
					
					// When several platforms set fixed-layout, the last one in document order
					// decides.
					if(option.name.equals("fixed-layout") && option.value.equals("true"))this.fixedLayout = true;
					else if(option.name.equals("fixed-layout") && option.value.equals("false"))this.fixedLayout = false;
					
					platform.items.add(option);
				}
			}
		}
		}catch(Exception e){
			throw e;
		}
		}catch(Throwable th){throw sneakyThrow(th);}
	}
	
	/**
	 * Sends a broadcast carrying the code, level and message as extras; with no context nothing is
	 * sent and the error goes unreported.
	 */
	public void sendError(int code,int level, String message)
	{
		if(context!=null)
		{
			Intent intent = new Intent("com.skytree.epub.SKYINTERNALERROR");intent.putExtra("code",code);intent.putExtra("level",level);intent.putExtra("message",message);context.sendBroadcast(intent);
		}
	}

	// rethrows any throwable without declaring checked exceptions
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// Generic erasure removes the cast at runtime, and at call sites T is inferred as
		// RuntimeException, so checked exceptions leave without a throws clause. Because the
		// method returns RuntimeException, callers can write "throw sneakyThrow(th)" to satisfy
		// flow analysis.
		throw (T) thrown;
	}
}
