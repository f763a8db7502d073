/*
 * Keeps one shared list of scene nodes and holds back every change to it until update runs.
 * createNode, addNode, removeNode and sendMessageToNodesOfType only queue work. update then sends
 * queued messages to the nodes already in the scene, builds queued classes by reflection, appends
 * queued nodes, applies removals, and finally updates each node. Drawing and hit testing walk the
 * same list in order. releaseInstance shuts down the instance, which shuts down nodes that are
 * queued and nodes that are live.
 */
package com.velteno.liboffers.gui.ui.scenegraph;

import android.content.Context;
import android.graphics.PointF;

import com.velteno.liboffers.utils.OffersLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Scenegraph 
{
	/**
	 * Creates the instance on the first call; later calls return that same object until
	 * releaseInstance clears it.
	 */
	public static Scenegraph getInstance()
	{
		if( Scenegraph.sharedInstance == null )
			Scenegraph.sharedInstance = new Scenegraph();
		
		return Scenegraph.sharedInstance;
	}
	public static void releaseInstance()
	{
		if( Scenegraph.sharedInstance != null )
		{
			// Shutdown runs before the reference is dropped, so live and queued nodes get their
			// shutdown calls.
			Scenegraph.sharedInstance.shutdown();
			Scenegraph.sharedInstance = null;
		}
	}
	public static boolean hasSharedInstance()
	{
		return Scenegraph.sharedInstance != null;
	}
	
	//
	// Instance methods
	//
	Scenegraph()
	{
		
	}
	public void shutdown()
	{
		OffersLog.d( "OffersScenegraph", "Scenegraph shutdown", false );
		
		// Clear all nodes
		this.removeAllNodesToBeRemoved();
		this.removeAllNodesToBeAdded();
		this.removeAllNodesToBeCreated();
		this.removeAllNodes();
	}
	// Node manipulation
	public void createNode( String className, Boolean top, HashMap<String, Object> data )
	{
		this.createNode( className, top, data, null, null );
	}
	public void createNode( String className, Boolean top, HashMap<String, Object> data, Context context )
	{
		this.createNode( className, top, data, context, null );
	}
	public void createNode( String className, Boolean top, HashMap<String, Object> data, Context context, ScenegraphDelegate delegate )
	{
		OffersLog.d( "OffersScenegraph", "createNode", false );
		
		// The class name and top flag are always stored; data, context and delegate are stored
		// only when non-null, so createPendingNodes reads a missing entry back as null.
		HashMap<String, Object> hashMap = new HashMap<String, Object>( 3 );
		hashMap.put( "class", className );
		hashMap.put( "top", top );
		if( data != null ) hashMap.put( "data", data );
		if( context != null ) hashMap.put( "context", context );
		if( delegate != null ) hashMap.put( "delegate", delegate );
		this.nodesToBeCreated.add( hashMap );
	}
	public void addNode( SceneNode node )
	{
		// The node is not live until the next createPendingNodes run appends it.
		if( node == null ) throw new IllegalArgumentException( "Trying to add invalid node to scenegraph" );
		
		OffersLog.d( "OffersScenegraph", "addNode", false );

		if( node != null )
			this.nodesToBeAdded.add( node );
	}
	public void removeNode( SceneNode node )
	{
		if( node == null ) throw new IllegalArgumentException( "Trying to remove invalid node from scenegraph" );
		
		OffersLog.d( "OffersScenegraph", "removeNode", false );
		
		if( node != null )
			this.nodesToBeRemoved.add( node );
	}
	/**
	 * Matches the exact runtime class, so subclasses are not counted, and checks only live nodes,
	 * not queued ones.
	 */
	public void removeAllNodesOfType( Class aClass )
	{
		for( SceneNode node : this.nodes )
		{
			if( node.getClass() == aClass )
				this.nodesToBeRemoved.add( node );
		}
	}
	void removeAllNodes()
	{
		for( SceneNode node : this.nodes )
		{
			node.shutdown();
		}
			
		this.nodes.clear();
	}
	public Integer numberOfNodesInScene() { return this.nodes.size(); }
	/**
	 * Counts exact class matches among live nodes plus nodes queued for adding; for example, two
	 * live nodes of the class and one queued give 3. Creation requests are not counted.
	 */
	public Integer numberOfNodesInSceneOfType( Class aClass )
	{
		Integer toReturn = Integer.valueOf( 0 );
		
		// Existing nodes first
		for( SceneNode node : this.nodes )
		{
			if( node.getClass() == aClass )
				++toReturn;
		}
		// Then nodes to be added
		for( SceneNode node : this.nodesToBeAdded )
		{
			if( node.getClass() == aClass )
				++toReturn;
		}
		
		return toReturn;
	}

	// Nodes to be created
	public void removeAllNodesToBeCreated()
	{
		this.nodesToBeCreated.clear();
	}
	public Integer numberOfNodesToBeCreated() { return this.nodesToBeCreated.size(); }
	public Integer numberOfNodesToBeCreatedOfType( Class aClass )
	{
		Integer toReturn = Integer.valueOf( 0 );
		
		for( HashMap<String, Object> hashMap : this.nodesToBeCreated )
		{
			// Each stored name is resolved with Class.forName; a name that cannot be resolved is
			// logged and skipped.
			String typeOfNode = (String)hashMap.get( "class" );
			if( typeOfNode != null && typeOfNode.length() > 0 )
			{
				try
				{
					Class typeToCheck = Class.forName( typeOfNode );
					
					if( typeToCheck == aClass )
						++toReturn;
				}
				catch (ClassNotFoundException e) 
				{
					OffersLog.e( "OffersScenegraph", "Class not found when counting nodes to be created" );
				}
			}
		}
		
		return toReturn;
	}
	
	// Nodes to be added
	public void removeAllNodesToBeAdded()
	{
		// Queued nodes are shut down because they will never reach the live list.
		for( SceneNode node : this.nodesToBeAdded )
			node.shutdown();
		
		this.nodesToBeAdded.clear();
	}
	public Integer numberOfNodesToBeAddedToScene() { return this.nodesToBeAdded.size(); }
	public Integer numberOfNodesToBeAddedToSceneOfType( Class aClass )
	{
		Integer toReturn = Integer.valueOf( 0 );
		
		for( SceneNode node : this.nodesToBeAdded )
		{
			if( node.getClass() == aClass )
				++toReturn;
		}
		
		return toReturn;
	}
	
	// Nodes to be removed
	public void removeAllNodesToBeRemoved()
	{
		// Each node is shut down even if it is not in the live list; remove then takes out only
		// its first occurrence.
		for( SceneNode node : this.nodesToBeRemoved )
		{
			node.shutdown();
			this.nodes.remove( node );
		}
		
		this.nodesToBeRemoved.clear();
	}
	public Integer numberOfNodesToBeRemovedFromScene() { return this.nodesToBeRemoved.size(); }
	
	// Messages
	public void sendMessageToNodesOfType( Class aClass, HashMap<String, Object> message )
	{
		// Build the array of messages to be processed and proliferated
		HashMap<String, Object> dictionary = new HashMap<String, Object>( 2 );
		// Only the class name is stored; dispatchPendingMessages checks that it is non-empty and
		// delivers the message to every live node.
		dictionary.put( "class", aClass.getName() );
		dictionary.put( "message", message );
		this.pendingMessages.add( dictionary );
	}
	void dispatchPendingMessages()
	{
		// Just dispatch all the messages to each of the nodes at the moment. Because there aren't really that many nodes this _shouldn't_ be
		// too big a performance hit
		ArrayList<HashMap<String, Object>> messages = this.pendingMessages;
		// A fresh list is swapped in before delivery, so messages that nodes send while processing
		// wait for the next update instead of changing the list being walked.
		this.pendingMessages = new ArrayList<HashMap<String, Object>>();
		for( HashMap<String, Object> dictionary : messages )
		{
			String className = (String)dictionary.get( "class" );
			if( className != null && className.length() > 0 )
			{
				HashMap<String, Object> message = (HashMap<String, Object>)dictionary.get( "message" );
				if( message != null )
				{
					// Dispatch message to each node
					for( SceneNode node : this.nodes )
					{
						node.processMessage( message);
					}
				}
			}
		}
	}
	// Updating
	public void update( double timestep, double nominalTimestepFactor )
	{
		// Do the updating, calling the update methods of the various scenegraph nodes
		
		// Dispatch all of the messages
		try 
		{
			// Each stage has its own catch, so a failure in one stage does not skip the later
			// ones. Messages reach only nodes that were live before this update's new nodes are
			// built.
			this.dispatchPendingMessages();
		}
		catch (Throwable t) 
		{
			OffersLog.e( "OffersScenegraph", "Failed to process messages" );
			t.printStackTrace();
		}
		
		// Create all of the nodes first
		try 
		{
			this.createPendingNodes();
		}
		catch (Throwable t) 
		{
			OffersLog.e( "OffersScenegraph", "Failed to update graph state" );
			t.printStackTrace();
		}
		
		// Update the whole scene
		for( SceneNode node : this.nodes )
		{
			try 
			{
				// A catch for each node keeps one failing node from stopping updates to the nodes
				// after it.
				node.update( timestep, nominalTimestepFactor );
			}
			catch (Throwable t) 
			{
				OffersLog.e( "OffersScenegraph", "Failed to update node " + node );
				t.printStackTrace();
			}
		}
	}
	void createPendingNodes()
	{
		ArrayList<HashMap<String, Object>> pending = this.nodesToBeCreated;
		// Swapping the list means createNode calls made during a node's initialise are built on
		// the next update.
		this.nodesToBeCreated = new ArrayList<HashMap<String, Object>>();
		for( HashMap<String, Object> dictionary : pending )
		{
			String className = (String)dictionary.get( "class" );
			if( className != null && className.length() > 0 )
			{
				Boolean top = (Boolean)dictionary.get( "top" );
				HashMap<String, Object> data = (HashMap<String, Object>)dictionary.get( "data" );
				Context context = (Context)dictionary.get( "context" );
				
				try 
				{
					// create the node via reflection
					Class aClass = Class.forName( className );
					
					if( aClass != null )
					{
						SceneNode newNode = null;
						
						// When a context was given, the class needs a constructor taking a
						// Context; otherwise it needs a no-argument constructor. If the needed one
						// is missing, the node is logged and skipped.
						try
						{
							// Create the instance
							if( context != null )
								newNode = (SceneNode)aClass.getConstructor( Context.class ).newInstance( context );
							else
								newNode = (SceneNode)aClass.getConstructor().newInstance();
							
							if( newNode != null )
							{
								try
								{
									// If initialise fails, the node is shut down and the exception
									// rethrown; the outer Throwable catch logs it, so the node is
									// never added and the delegate is not called.
									newNode.initialise( data );
								}
								catch (Throwable t) 
								{
									OffersLog.e( "OffersScenegraph", "Exception occured when trying to initialise node" );
									t.printStackTrace();
									newNode.shutdown();
									
									// Rethrow the exception
									throw t;
								}
							}
							
							// A true flag appends the node, so it is drawn after the others. A
							// false flag inserts it at index 0, so it is drawn first and
							// hit-tested first.
							if( top.booleanValue() == true )
								this.nodes.add( newNode );
							else
								this.nodes.add( 0, newNode );
							
							// The delegate hears about the node only after it is in the live list.
							if( dictionary.containsKey( "delegate") )
							{
								ScenegraphDelegate delegate = (ScenegraphDelegate)dictionary.get( "delegate" );
								
								delegate.OnNodeAdded( newNode );
							}
						}
						catch (NoSuchMethodException e) 
						{
							OffersLog.e( "OffersScenegraph", "No such method when trying to add node" );
						}
						catch (InstantiationException e) 
						{
							OffersLog.e( "OffersScenegraph", "Instantiation exception when trying to add node" );
						}
						catch (Throwable t) 
						{
							OffersLog.e( "OffersScenegraph", "Exception when trying to add node" );
							t.printStackTrace();
						}
					}
				}
				catch (ClassNotFoundException e) 
				{
					OffersLog.e( "OffersScenegraph", "Class not found when trying to add node" );
				}
			}
		}
		
		
		// Add all of the nodes that were previously queued
		for( SceneNode node : this.nodesToBeAdded )
			this.nodes.add( node );
		// Queued nodes are appended after the newly created ones. Removals are applied last, so a
		// node added and removed in the same update ends up shut down and out of the list.
		this.nodesToBeAdded.clear();
			
		// Each node has been added
		this.removeAllNodesToBeRemoved();
	}
	// Drawing
	public void drawWithProjectionMatrix( float[] projectionMatrix )
	{
		for( SceneNode node : this.nodes )
		{
			node.draw( projectionMatrix );
		}
	}
	
	// Hit testing
	public SceneNode pointCollision( PointF position )
	{
		// Just do a brute force search at the moment. Could get nasty with larger amounts of nodes. 
		SceneNode toReturn = null;
		
		// The first hit in list order is returned, so nodes nearer index 0 take priority; null
		// means nothing was hit.
		for( SceneNode node : this.nodes )
		{
			// Hit testing
			boolean hit = node.hitTest( position );
			if( hit )
			{
				// There was a hit, so this is the node to return
				toReturn = node;
				break;
			}
		}
		
		return toReturn;
	}
	public SceneNode nodeCollision( SceneNode node )
	{
		// Just do a brute force search at the moment. Could get nasty with larger amounts of nodes. 
		SceneNode toReturn = null;
		// Tests this node's position and radius against the others, skipping the node itself and
		// nodes with collision disabled; the first hit in list order is returned.
		PointF position = node.position();
		float radius = node.radius();
		
		for( SceneNode candidateNode : this.nodes )
		{
			if( candidateNode == node ) continue;
			if( !candidateNode.collisionEnabled() ) continue;
			
			// Hit testing
			boolean hit = candidateNode.hitTest( position, radius );
			if( hit )
			{
				// There was a hit, so this is the node to return
				toReturn = candidateNode;
				break;
			}
		}
		
		return toReturn;
	}
	
	// Managed data
	
	// Node storage
	private ArrayList<SceneNode> nodes = new ArrayList<SceneNode>();
	// Pending changes
	private ArrayList<HashMap<String, Object>> nodesToBeCreated = new ArrayList<HashMap<String, Object>>();
	/**
	 * Nodes handed to addNode wait here until createPendingNodes appends them.
	 */
	private ArrayList<SceneNode> nodesToBeAdded = new ArrayList<SceneNode>();
	/**
	 * Nodes wait here until removeAllNodesToBeRemoved shuts them down and takes them out of the
	 * live list.
	 */
	private ArrayList<SceneNode> nodesToBeRemoved = new ArrayList<SceneNode>();
	// Messages
	private ArrayList<HashMap<String, Object>> pendingMessages = new ArrayList<HashMap<String, Object>>();
	
	// Shared instance
	private static Scenegraph sharedInstance = null;
}
