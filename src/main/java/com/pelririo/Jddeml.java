package com.pelririo;

/**
 * Cette classe permet d'interagir avec Dynamic Data Exchange (DDEML) sous Windows.
 * Les appels passent par l'invocateur de bibliothèques Coroutine, qui appelle
 * les fonctions de la DLL JDDE.
 */     
public class Jddeml {
    /**
     * Numbering used with the JDDE DLL, not the Windows XTYP_ bit-flag values. ddeTransact passes
     * these as transType.
     */
    public final static int XTYP_REQUEST=	 	3;
    public final static int XTYP_EXECUTE=	 	2;
    public final static int XTYP_POKE =		 	1;
    public final static int XTYP_ADVSTART=		4;
    public final static int XTYP_ADVSTOP= 		5;
    public final static int XTYP_ADVREQ = 		6;
    public final static int XTYP_ADVDATA=	 	7;
    public final static int XTYP_CONNECT_CONFIRM = 10;
    public final static int XTYP_DISCONNECT  = 	11;
    public final static int CF_TEXT	= 			1;

    protected String ServiceName;
    protected String TopicName;
    /**
     * Filled by ddeWait from the last queue entry. data and dataSize are also set by both
     * ddeRequest methods.
     */
    protected int transactionType;
    protected int uFmt;
    protected String item;
    protected String topic;
    protected byte[] data;
    protected int dataSize;
    protected int hconv;
    /**
     * Handle set by ddeStartService, ddeStartAdv or ddeConnect. Each of them overwrites it, so an
     * instance holds one handle at a time. 0 means none.
     */
    protected int ddeobj;	

    /**
     * Constructeur par défaut, le service est <code>Java</code> et le topic est <code>Coffee</code>
     */
    public Jddeml() {
    	ServiceName="Java";
    	TopicName   ="Coffee";
    	ddeobj=0;
    }

    /**
     * Constructeur avec <code>Nom du service</code> et le <code>Topic name</code>.
     * 
     * @param sservice : Nom du service
     * @param stopic : Nom du topic
     */
    public Jddeml(String sservice, String stopic) {
    	ServiceName=sservice;
    	TopicName   =stopic;
    	ddeobj=0;
    }

    /**
     * Defini le nom du service
     *  
     * @param sname : Nom du service
     */
    public void ddeServiceName(String sname) {
    	ServiceName=sname;
    }

    /**
     * Defini le nom du topic
     *  
     * @param stopic : Nom du topic
     */
    public void ddeTopicName(String stopic) {
    	TopicName=stopic;
    }

    /**
     * Récupère le type de transaction
     * @return type de transaction
     */
    public int TransactionType() {
    	return transactionType;
    }

    /**
     * Return uFmt
     * @return format des données
     */
    public int DataFormatRequested() {
    	return uFmt;
    }

    /**
     * Retourne la taille des donnés
     * @return taille des données
     */
    public int DataSize() {
    	return dataSize;
    }
    
    /**
     * Retourne le nom de l'item
     * @return nom de l'item
     */
    public  String Item() {
    	return item;
    }

    /**
     * retourne le nom du topic
     * @return nom du topic
     */
    public String Topic() {
    	return topic;
    }

    /**
     * Retourne une tableau de bytes
     * @return tableau de bytes des données
     */
    public byte[] Data() {
    	return data;
    }	

    /**
     * Retourne l'handle sur la conversation
     * @return l'handle sur la conversation
     */
    public int ddeConvHandle() {
    	return hconv;
    }

    /**
     * Poke des données avec un nom service et un nom topic dans un dataBuff
     * @param sservice : Nom du service
     * @param stopic : Nom du topic
     * @param sItem : Nom de l'item
     * @param dataBuff : byte ddataBuff
     * @param dataBuffSize : Taillde du dataBuff
     * @param timeout : Timeout de la transaction en ms
     * @return code d'état de la transaction ddeTransact
     */
    public int ddePoke(String sservice, String stopic, String sItem, byte[] dataBuff, int dataBuffSize, int timeout) {
    	return ddeTransact(sservice, stopic, sItem, dataBuff, dataBuffSize, XTYP_POKE, timeout);
    }

    /**
     * Execute un commande
     * @param sservice : Nom du service
     * @param stopic : Nom du topic
     * @param sItem : Commande à exécuter
     * @param timeout : Timeout de la transaction en ms
     * @return code d'état de la transaction ddeTransact
     */
    public int ddeExecute(String sservice, String stopic, String sItem, int timeout) {
    	// One extra byte holds a terminating zero, so "[Open]" of 6 chars gives a 7-byte buffer.
    	// The deprecated getBytes keeps only the low 8 bits of each char. sItem must not be null.
    	final byte[] temp=new byte[sItem.length()+1];
    	sItem.getBytes(0, sItem.length(), temp, 0);
    	temp[sItem.length()]=0;
    	// The command travels as the data buffer, and the item name is a single space.
    	return ddeTransact(sservice, stopic, new String(" "), temp, temp.length, XTYP_EXECUTE, timeout);
    }

    /**
     * Transaction de type request
     * @param sservice : Nom du service
     * @param stopic : Nom du topic
     * @param sItem : Nom de l'item
     * @param timeout : Timeout de la transaction en ms
     * @return code d'état de la transaction ddeTransact
     */
    public int ddeRequest(String sservice, String stopic, String sItem, int timeout) {
	    Coroutine cr = new Coroutine("JDDE", "DDEMLTransact");
	    cr.addArg(sservice);		// sSzService as String 
	    cr.addArg(stopic);			// sSzTopic as String 
	    cr.addArg(sItem); 	  		// sSzItem as String 
	    cr.addArg(0);			  	// dwIDStorage as Long 
	    cr.addArg(0);		  		// cFormatStorage as Long 
	    cr.addArg(XTYP_REQUEST);	// XTypeStorage as Long 
	    cr.addArg(timeout);			// dwTimeout as Long
	    cr.addArg(new byte[4],4);	// pdwResult as Long 
	    cr.addArg(new byte[4],4);  	// LpData as Long, Size as Long 
	    // -1 here means the DLL call itself could not be made.
	    if(cr.invoke() != 0) {
	    	return -1;
	    }
	    // Index 7 is the pdwResult buffer, the eighth argument counting from 0. A non-zero value
	    // is returned as is.
	    final int sts=cr.intFromParameterAt(7);
	    if(sts != 0) {
	    	return sts;
	    }

	    final int sts1=cr.intFromParameterAt(7);
	    if(sts1 != 0) {
	    	return sts1;
	    }
	    // Index 8 is the LpData buffer, which holds the answer size. With size 0 nothing is freed
	    // and data becomes null.
	    final int size=cr.intFromParameterAt(8);
	    if(size == 0) {
	    	data=null;
	    } else {
	    	data=cr.answerAsBytes(size);
	    	// The answer is copied into data before its pointer goes to DDEMLFreeMem.
	    	ddeFreeMem(cr.answerAsInteger());
	    }
	    dataSize=size;
	    return 0;
    }

    /**
     * Fait une transaction DDE en envoyant un Array de buytes
     * @param sservice : Nom du service
     * @param stopic : Nom du topic
     * @param sItem : Nom de l'item
     * @param dataBuff : Array de buytes
     * @param dataBuffSize : Taille du dataBuff
     * @param transType : Type de transaction
     * @param timeout : Timeout de la transaction en ms
     * @return code d'état de la transaction ddeTransact
     */
    public int ddeTransact(String sservice, String stopic, String sItem, byte[] dataBuff, int dataBuffSize, int transType, int timeout) {
	    Coroutine cr = new Coroutine("JDDE", "DDEMLTransact");	    
	    cr.addArg(sservice);	// sSzService as String 
	    cr.addArg(stopic);	// sSzTopic as String 
	    cr.addArg(sItem); 	  	// sSzItem as String 
	    // dataBuffSize is used both as the number of bytes passed from dataBuff and as the
	    // separate size argument.
	    cr.addArg(dataBuff,dataBuffSize);	// lpData as Byte() 
	    cr.addArg(dataBuffSize);  	// size as Long
	    cr.addArg(transType);  	// XType 
	    cr.addArg(timeout);  	// dwTimeout 
	    cr.addArg(new byte[4],4);  	// pdwResult as Long 
	    cr.addArg(new byte[4],4);  	// LpData as Long, Size as Long
	    if(cr.invoke() != 0) {
	    	return -1;
	    }
	    // Index 7 is the pdwResult buffer, and its value is the status returned. -1 also stands
	    // for a failed invoke.
	    return cr.intFromParameterAt(7);	
    }

    /**
     * Démarre le service
     * @return code d'état de la transaction (Ok = true)
     */
    public boolean ddeStartService() {
	    Coroutine cr = new Coroutine("JDDE", "DDEMLStartService");
	   	cr.addArg(ServiceName);
	   	cr.addArg(TopicName);
	   	// If the call fails, ddeobj keeps its previous value. A zero handle also counts as
	   	// failure, but it is stored.
	   	if(cr.invoke() != 0) {
	   		return false;
	   	}
	   	ddeobj=cr.answerAsInteger();
	   	if(ddeobj==0) {
	   		return false;
	   	}
	   	return true;
    }

    /**
     * Attend sans limite de temps que l'evénement dde soit déclenché
     * par une commande d'un autre programme, via <code>{@link #ddeWait(int)}</code>
     * @return code d'état de la transaction
     */
    public int ddeWait() {
    	return ddeWait(-1);
    }

    /**
     * Passe la transaction en mode wait et qui attend la maximum <code>timeout</code>
     * @param timeout : Timeout en ms
     * @return code d'état de la transaction (Wait-timeout= -1)
     */
    public int ddeWait(int timeout) {
    	// Returns -1 for a failed or timed-out wait, an unreadable queue or an empty queue, and
    	// otherwise the status field of the entry. On -1 the item, topic, data and hconv fields
    	// keep their previous values.
    	ExternalObject eo = new ExternalObject();
    	int EventHandle;
    	eo.setValue(ddeobj);
    	// The first DWORD of the native object held in ddeobj is taken as the event handle to wait
    	// on, so a call that sets ddeobj must have succeeded first.
    	EventHandle=Coroutine.getDWORDAtOffset(eo.valueAsByteArray(4), 0);
    	eo.setValue(0);
    	Coroutine cr=new Coroutine();
    	if(cr.wait(EventHandle, timeout) != 0) {
    		return -1;
    	}

    	cr= new Coroutine("JDDE", "DDEMLReadQueue");
    	cr.addArg(ddeobj);
    	if(cr.invoke() != 0) { // impossible de lire la queue
    		return -1;
    	}
    	final int Qobj=cr.answerAsInteger();
    	if(Qobj== 0) { // aucune reponse
    		return -1;
    	}
    	// structure de 36 octets décrivant la transaction reçue
    	final ExternalObject QueueObject = new ExternalObject();
    	QueueObject.value = Qobj;
    	QueueObject.length = 36;
    	final byte[] buff = QueueObject.valueAsByteArray(QueueObject.length);
    	QueueObject.value = 0;
    	transactionType = Coroutine.getDWORDAtOffset(buff, 0);
    	uFmt= Coroutine.getDWORDAtOffset(buff, 4);
    	final int tempItem = Coroutine.getDWORDAtOffset(buff,8);
    	// A non-positive pointer gives a null item, and the topic follows the same rule.
    	if(tempItem>0) {
    		final  ExternalObject iObject= new ExternalObject();
    		iObject.value = tempItem;
    		item=iObject.valueAsString();
    		iObject.value = 0;
    	} else {
    		item=null;
    	}
    	final int xhpData=Coroutine.getDWORDAtOffset(buff, 16);
    	final int size=Coroutine.getDWORDAtOffset(buff, 20);
    	// Data is copied only when both size and pointer are positive. Otherwise data is null and
    	// dataSize is 0.
    	if(size>0 && xhpData>0) {
    		data= new byte[size];
    		final ExternalObject eoItem = new ExternalObject();
    		eoItem.value = xhpData;
    		data=eoItem.valueAsByteArray(size);
    		eoItem.value = 0;
    		dataSize=size;
    	} else {
    		data=null;
    		dataSize=0;
    	}
    	final int Status=Coroutine.getDWORDAtOffset(buff, 24);
    	hconv=Coroutine.getDWORDAtOffset(buff, 28);	
    	final int tempTopic = Coroutine.getDWORDAtOffset(buff,32);
    	if(tempTopic>0) {
    		final ExternalObject tObject= new ExternalObject();
    		tObject.value = tempTopic;
    		topic=tObject.valueAsString();
    		tObject.value = 0;
    	} else {
    		topic=null;
    	}
	    // Called last, after every pointer taken from the entry has been read and copied into
	    // fields. Its result is not checked, and the caller always gets the entry's status.
	    cr=new Coroutine("JDDE", "DDEMLRelease");	    	
	    cr.addArg(Qobj);
	    cr.invoke();
	    return Status;
    }

    /**
     * Arrêtte le service
     */
    public void ddeStopService() {
    	Coroutine cr = new Coroutine("JDDE", "DDEMLStopService");
    	cr.addArg(ddeobj);
    	cr.invoke();
    }

    /**
     * Retourne l'erreur
     * @return code d'erreur
     */
    public int ddeLastError() {
    	Coroutine cr = new Coroutine("JDDE", "DDEMLGetLastError");
    	cr.addArg(ddeobj);
    	cr.invoke();
    	return cr.answerAsInteger();
    }

    /**
     * Evénement de type processRequest
     * @param sItem : Nom de l'item
     * @return code d'état de la transaction
     */
    public int ddeProcessRequest(String sItem) {
    	Coroutine cr = new Coroutine("JDDE", "DDEMLProcessRequest");
    	cr.addArg(ddeobj);
    	// A null item is passed as 0 rather than as a string.
    	if(sItem==null) {
    		cr.addArg(0);
    	} else {
    		cr.addArg(sItem);
    	}
    	cr.addArg(1);
    	cr.invoke();
    	return cr.answerAsInteger();
    }

    /**
     * Répond à un itemRequest
     * @param sItem : Nom de l'item
     * @return code d'état de la transaction
     */
    public int ddeAnswerRequestedItem(String sItem) {
    	return ddeProcessRequest(sItem);
    }

    /**
     * Autorise ou non la boucle d'advise
     * @param flag : true pour autoriser
     * @return code d'état de la transaction
     */
    public int ddeAllowAdvLoop(boolean flag) {
	    Coroutine cr = new Coroutine("JDDE", "DDEMLAllowAdvLoop");
	    cr.addArg(ddeobj);
	    if(flag) {
	    	cr.addArg(1);
	    } else { 
	    	cr.addArg(0);
	    }
	    cr.invoke();
	    return cr.answerAsInteger();
    }

    /**
     * Enregistre un format de clipboard
     * @param uft : nom du format de clipboard à enregistrer
     * @return identifiant du format
     */
    public static int ddeRegisterClipboardFormat(String uft) {
    	// This is the ANSI variant. Windows returns the same id for a name already registered and
    	// 0 on failure.
    	Coroutine cr = new Coroutine("USER32", "RegisterClipboardFormatA");
	    cr.addArg(uft);
	    cr.invoke();
	    return cr.answerAsInteger();
    }

    /**
     * Démarre une Adv
     * @param sservice : Nom du service
     * @param stopic : Nom du topic
     * @param sItem : Nom de l'item
     * @param what : Option transmise à la boucle d'advise
     * @return code d'état de la transaction (Ok = true)
     */
    public boolean ddeStartAdv(String sservice, String stopic, String sItem, boolean what) {
	    Coroutine cr = new Coroutine("JDDE", "DDEMLStartAdvLoop");
	    cr.addArg(sservice);  		
	    cr.addArg(stopic);  	
	    cr.addArg(sItem);  	
	    cr.addArg(what);  	
	    cr.invoke();
	    // A zero handle means failure, and it still replaces any previous ddeobj.
	    ddeobj=cr.answerAsInteger();
	    if(ddeobj==0) {
	    	return false;
	    }
	    return true;
    }

    /**
     * Arrete l'adv
     */
    public void ddeStopAdv() {
    	Coroutine cr = new Coroutine("JDDE", "DDEMLStopAdvLoop");
    	cr.addArg(ddeobj);
    	cr.invoke();
    }

    /**
     * Poste un advis
     * @param sItem : Nom de l'item
     * @param sToPost : Envoi des données
     * @return code d'état de la transaction
     */
    public int ddePostAdvise(String sItem, String sToPost) {
    	Coroutine cr = new Coroutine("JDDE", "DDEMLPostAdvise");
    	cr.addArg(ddeobj);  		
    	cr.addArg(sItem);  	
    	cr.addArg(sToPost);  	
    	cr.invoke();
    	return cr.answerAsInteger();
    }

    /**
     * Connection Client vers Server
     * @param sservice : Nom du service
     * @param stopic : Nom du topic
     * @return code d'état de la transaction (Ok = true)
     */
    public boolean ddeConnect(String sservice, String stopic) {
    	Coroutine cr = new Coroutine("JDDE", "DDEMLStartAdvLoop");
    	cr.addArg(sservice);  		
    	cr.addArg(stopic);  	
	    cr.addArgNull();
	    cr.addArg(0);  	
	    cr.invoke();
	    ddeobj=cr.answerAsInteger();	
	    if(ddeobj==0) {
	    	return false;
	    }
	    return true;
    }

    /**
     * Commence un advis sur un item
     * @param sItem : Nom de l'item
     * @param TryHot : Option transmise à l'advise
     * @return code d'état de la transaction (Ok = true)
     */
    public boolean ddeStartAdviseOnItem(String sItem, boolean TryHot) {
	    Coroutine cr = new Coroutine("JDDE", "DDEMLStartAdviseItem");
	    cr.addArg(ddeobj);  		
	    cr.addArg(sItem);  	
	    cr.addArg(TryHot);  
	    if(cr.invoke() != 0) {
	    	return false;
	    }
	    return cr.answerAsBoolean();
    }

    /**
     * Arrête une adv sur un item
     * @param sItem : Nom de l'item
     * @return code d'état de la transaction (Ok = true)
     */
    public boolean ddeStopAdviseOnItem(String sItem) {
	    Coroutine cr = new Coroutine("JDDE", "DDEMLStopAdviseItem");
	    cr.addArg(ddeobj);  		
	    cr.addArg(sItem);  	
	    if(cr.invoke() != 0) {
	    	return false;
	    }
	    return cr.answerAsBoolean();
    }

    /**
     * Déconnection
     * @return code d'état de la transaction (Ok = true)
     */
    public boolean ddeDisconnect() {
	    Coroutine cr = new Coroutine("JDDE", "DDEMLClientDisconnect");
	    cr.addArg(ddeobj);  		
	    if(cr.invoke() != 0) {
	    	return false;
	    }
	    return cr.answerAsBoolean();
    }

    /**
     * Fait un pok avec dataBuff des données
     * @param sItem : Nom de l'item
     * @param dataBuff : Données
     * @param DataBuffSize : Taille des données
     * @param timeout : Timeout de la transaction
     * @return code d'état de la transaction (Ok = true)
     */
    public boolean ddePoke(String sItem, byte[] dataBuff, int DataBuffSize, int timeout) {
	    Coroutine cr = new Coroutine("JDDE", "DDEMLClientPoke");
	    cr.addArg(ddeobj);  		
	    cr.addArg(sItem);	
	    cr.addArg(dataBuff);	
	    cr.addArg(DataBuffSize);	
	    cr.addArg(timeout);
	    if(cr.invoke() != 0) {
	    	return false;
	    }
	    return cr.answerAsBoolean();
    }

    /**
     * Fait un pok de type string
     * @param sItem : Nom de l'item
     * @param sToPost : Données
     * @param timeout : Timeout de la transaction
     * @return code d'état de la transaction (Ok = true)
     */
    public boolean ddePoke(String sItem, String sToPost, int timeout) {
	    Coroutine cr = new Coroutine("JDDE", "DDEMLClientPoke");
	    cr.addArg(ddeobj);  		
	    cr.addArg(sItem);	
	    // The string is sent zero-terminated, with a size that counts the zero, so "abc" goes as 4
	    // bytes. sToPost must not be null, since length() is called on it.
	    cr.addArg(sToPost +"\0");	
	    cr.addArg(sToPost.length()+1);	
	    cr.addArg(timeout);
	    if(cr.invoke() != 0) {
	    	return false;
	    }
	    return cr.answerAsBoolean();
    }

    /**
     * Exécute la commande sCommand
     * @param sCommand : Commande à executer
     * @param timeout : Timeout de la transaction
     * @return code d'état de la transaction (Ok = true)
     */
    public boolean ddeExecute(String sCommand, int timeout) {
    	Coroutine cr = new Coroutine("JDDE", "DDEMLClientExecute");
    	cr.addArg(ddeobj);  		
    	cr.addArg(sCommand);
    	cr.addArg(timeout);
    	cr.invoke();
    	return cr.answerAsBoolean();
    }

    /**
     * Fait un request sur un item
     * @param item : Item
     * @param timeout : Timeout de la transaction
     * @return code d'état de la transaction (Ok = true)
     */
    public boolean ddeRequest(String item, int timeout) {
	    Coroutine cr = new Coroutine("JDDE", "DDEMLClientRequest");
	    cr.addArg(ddeobj);
	    cr.addArg(item);
	    cr.addArg(timeout);
	    cr.addArg(new byte[4]);	
	    cr.addArg(new byte[4]);
	    if(cr.invoke() != 0) {
	    	return false;
	    }
	    // Index 4 is the second 4-byte buffer (size) and index 3 is the first (pointer). data is
	    // cleared and dataSize set before the checks, so a -1 result leaves dataSize at -1, and a
	    // 0 result returns true with data null.
	    int rc=cr.intFromParameterAt(4);

	    data=null;
	    dataSize=rc;
	    if(rc==-1) {
	    	return false;
	    }
	    if(rc>0) {
	    	int ptr=cr.intFromParameterAt(3);
	    	data=Coroutine.byteArrayFromPtr(ptr, rc);
	    	// Freed only after byteArrayFromPtr has copied rc bytes.
	    	ddeFreeMem(ptr);

	    }
	    return true;
    }

    private boolean ddeFreeMem(int ptr) {
	    Coroutine cr = new Coroutine("JDDE", "DDEMLFreeMem");
	    cr.addArg(ptr);
	    if(cr.invoke() != 0) {
	    	return false;
	    }
	    return true;
    }
}
