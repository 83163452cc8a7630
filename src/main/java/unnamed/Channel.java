/*
 * Models one chat channel on top of Target, with its kind fixed by the constructor from the id:
 * special ids, ids containing '/', or ids for which NameUtil.isRoom holds. At most one of the
 * flags isSpecial, hasPath and isUserTarget is set, and they decide the display name, the menu
 * entries, listing, leaving and attaching. Package methods handle server events: actions, numeric
 * server codes, mode changes such as bans and kicks, notices and renames. They post Message
 * objects to the Server, record bans, and refresh this channel, its sub-channels or its panel.
 * displayName and lastName work as a pair, and lastName holds the name that is restored after a
 * 409 code.
 */
package unnamed;

import java.util.Vector;

/**
 * unit of a channel
 */
public final class Channel extends Target {

    private boolean hasPath;
    private boolean isUserTarget;
    private boolean isSpecial;
    /**
     * dirty and label are only stored and returned here; nothing in this class reads them.
     */
    private boolean dirty;
    private String label;
    private String displayName;
    /**
     * Set only while the channel is closed, or by renameUser; handleServerCode rolls displayName
     * back to it.
     */
    private String lastName;

    public final void setDirty( boolean dirty ) { this.dirty = dirty; }

    public final boolean isDirty() { return dirty; }

    public final void setLabel( String label ) { this.label = label; }

    public final String getLabel() { return label; }

    public Channel( String id, String nick ) {
        super( id, nick );
        // The early returns keep the flags exclusive. Special ids never get hasPath or
        // isUserTarget, and ids with '/' never get isUserTarget.
        isSpecial = NameUtil.isSpecial( id );
        if( isSpecial ) return;
        hasPath = ( -1 != id.indexOf( '/' ) );
        if( hasPath ) {
            // A path id gets a title of its resource part, '@' and its host.
            String title = NameUtil.resourceOf( id, "" ) + "@" + NameUtil.hostOf( id );
            setTitle( title);
            return;
        } 
        isUserTarget = NameUtil.isRoom( id );
        if( isUserTarget ) { 
            setDisplayName( "_" );
            // The host becomes the title only when the id and the nick are the same string.
            if( id.equals( nick )) setTitle( NameUtil.hostOf(id));
        }
    }

    public final void onMessage( String text, String atUrl ) { }

    public final boolean isNamed() { return ( hasPath || isSpecial ); }

    public final boolean isHashed() { return isUserTarget; }

    public final boolean canLeave() { 
        // When option 130 is off, every channel can be left; when it is on, only user-target and
        // special channels defer to Target.
        if( !Features.getBooleanOption(130))return true;
        if( !( isUserTarget || isSpecial )) return true;
        return super.canLeave(); 
    }

    public final void setDisplayName( String name ) {
        // Empty names are ignored, so displayName keeps its previous value.
        if( StringUtil.isEmpty( name )) return;
        displayName = name;
        // While the channel is open, only displayName changes. lastName keeps the earlier name, so
        // a refused change can be undone.
        if( isOpen()) return;
        lastName = displayName;
    }

    public final String getDisplayName() {
        if( isUserTarget || hasPath ) return displayName;
        return super.getDisplayName();
    }

    final void partChannel() {
        sendCommand( (byte) 2, "" );
    }

    public final boolean canSpeak() {
    	// Speaking needs both checks to pass: mode 0 on the channel name, and mode 20 for this
    	// channel.
    	if( !Modes.has( name, 0 ))return false;
        return Modes.hasFor( this, 20 );
    }

    final void renameUser( Server server, String oldName, String newName ) {
        Channel self;
        // follow the chain of private channels opened for the renamed user
        for( self = this; self.isUserTarget; ) {
            if( self.lastName.equals( oldName )) {
                self.setDisplayName( newName );
                // lastName is assigned directly because setDisplayName leaves it unchanged on an
                // open channel.
                self.lastName = newName;
            }
            String privateName = NameUtil.normalize( self.name + "/" + oldName );
            self = (Channel)server.getChannel( privateName );
            if( null == self ) return;
        }
        // Only a path channel at the end of the chain is renamed. Its last segment becomes newName
        // after NameUtil.parentOf's part and a '/', and its title and view are updated.
        if( self.hasPath ) {
            self.name = NameUtil.parentOf( self.name ) + '/' + newName;
            String title = newName + '@' + NameUtil.hostOf( self.name ); 
            self.setTitle( title );
            self.refresh();
        }
    }

    final void showAction( Server server, String userName, String action ) {
        if( isPinned()) server.panelOf(this).show(isListed());
        Member member;
        if (( member = memberNamed( userName )) != null ) {
            addLine( userName + ": " + server.strings.lookup( member.mode ));
            if( canSpeak() ) {
                String shout = "/me : " + 
                    server.strings.lookup( member.mode ) + " " + 
                    action + " " ;
                server.post( new Message( server, name, userName, shout ));
            }
        }
        // When the action comes from this channel's own display name, membership is taken from the
        // matching member. If no member matches, the channel's status is used, and then the
        // channel gets focus.
        if( displayName.equals( userName )) {
            member = find( getDisplayName() );
            setMembership( null == member ? status : member.mode, index );
            server.focus( name );
        }

    }

    final void handleServerCode( Server server, String userName, int code, String message ) {
        // The operator state is read before anything else, so the later choice uses the rank from
        // before this code was handled.
        boolean wasOperator = ( 1 == rank );
        
		// For code 409 a message is posted only if it is non-empty. Every other code always posts
		// its message.
		if( 409 == code ) {
			if( !StringUtil.isEmpty( message )) {
				Message post = new Message( server, (byte) 8, name, message );
				server.post( post );
			}
			// restore the previous display name
			if( !displayName.equals( lastName ) ) {
				displayName = lastName;
				return;
			}
		} else {
			Message post = new Message( server, (byte) 8, name, message );
			server.post( post );
		}
		// Only an operator who receives a code for its own name selects the channel. Every other
		// case is treated as a mode change with code 0.
		if( displayName.equals( userName )) {
			if( wasOperator ) {
				server.select( this );
			} else {
				handleModeChange( server, userName, 0, "", "" );
			}
		} else { 
			handleModeChange( server, userName, 0, "", "" );
		}
    }

    private void updateBanStatus()
    {
    	// Service names show hint 8 only when mode 1 and mode 7 both hold; other names show hint
    	// text 6 when mode 1 is missing.
    	if( Modes.isServiceName(name)) {
			if( Modes.has( name, 1 ) && 
					Modes.hasFor( this, 7 )) {
				Hints.get().show( 8 );
			}
			return;
    	}    	
    	if( !Modes.has( name, 1 )) {
			Hints.get().show( Hints.text( 6 ), 6 );
		}
    }

   final void handleModeChange( Server server, String oldName, int code,
            String byName, String exname ) {
        StringBuffer event = new StringBuffer();
        event.append( "/me : " ).append( server.strings.lookup( (byte) 0 ))
        	.append(" ").append( exname );

        // The branch where the affected user is this channel's own identity: it posts the reason,
        // clears every member's mode, refreshes sub-channels, and removes the channel from the
        // server.
        if( getDisplayName().equals( oldName )) {
            if( isOpen() ) server.setActive( name );

            String stringCode = null;
            // Codes 301 and 307 record a ban entry and re-check the ban hints. Code 404 only picks
            // a message, and other codes, such as the 0 passed by handleServerCode, pick none.
            if( 301 == code ) {
                stringCode = "b8";
                event.append("/me : ").append(Strings.get(stringCode)).append( " " );
                event.append(byName);
              	Bans.add(AppHolder.get().serverOf(this), name, oldName + " was baned", byName);
              	updateBanStatus();
            } else if( 307 == code ) {
                stringCode = "c8";
                event.append("/me : ").append(Strings.get(stringCode)).append( " " );
                event.append(byName);
            	Bans.add(AppHolder.get().serverOf(this), name, oldName + " was kicked", byName);
            	updateBanStatus();
            } else if( 404 == code ) {
                stringCode = "33";
            }

            if( null != stringCode ) {
                String message = Strings.get(stringCode);
                if( !StringUtil.isEmpty( byName ) ) {
                    // For example, a message text "X" with byName "op" posts "X (op).".
                    message = message + " (" + byName + ")";
                }
                String info = message + '.';
                Message post = new Message( server, (byte) 8, name, info );
                server.post( post );
            }

        	// The loop runs backwards over the members and resets each one's mode to 0.
        	for( int count = super.members.size(); 0 < count; count-- ) {
        		Member member = (Member)members.elementAt( count - 1 );
        		member.mode = 0;
         	}

        	// refresh the sub-channels of this channel
            String pathCheck = name + '/';
            Vector list = ((ChannelList)server).choices;
            for( int count = list.size(); 0 <= --count ; ) {
            	Choice choice = (Choice)list.elementAt( count );
            	if (choice.name.startsWith( pathCheck )) {
            		choice.refresh();
            	}
            }

            refresh();
            
            // The channel is removed after all refreshes, so they still see it as registered.
            server.removeChannel( this );
            
        } else {
            String stringCode = null;
            // When another member is banned or kicked, a different message is chosen, and the ban
            // is recorded with that message text.
            if( 301 == code ) {
                stringCode = "58";
                updateBanStatus();
            } else if( 307 == code ) {
                stringCode = "68";
                updateBanStatus();
            }
            if( null != stringCode ) {
                String message = Strings.get(stringCode);
                event.append("/me : ").append(message).append( " " );
                event.append(byName);
            	Bans.add(server, name, oldName + " " + message, byName);
            }
        }

        if (canSpeak()) {
			Message post = new Message( server, name, oldName, event.toString());
			server.post( post );
		}
        if( isPinned()) server.panelOf(this).show(isListed());

        addLine( oldName + ": " + server.strings.lookup( (byte) 0 ));
    }

   final void sendNotice( String oldName, int code, String message ) {
	   if( !canSpeak() ) return;
	   
	   String event = null;
	   
	   // Only code 303 produces an event; every other code posts nothing.
	   if( 303 == code ) {
		   event = "/me : " + Strings.get("32") + " " + message;
	   }
	   if( null != event ) { 
		   AppHolder root = AppHolder.get();
		   Message post = new Message(root.serverOf(this), name, oldName, event );	   
		   root.serverOf(this).post( post );		   
	   }
   }

    final String getRoleOf( String oldName ) {
    	for( int count = super.members.size(); 0 < count; count-- ) {
    		members.elementAt( count - 1 );
    	}    		
    	Member member;
    	// Returns null when no member has this name.
    	if(( member = memberNamed( oldName )) == null ) return null;
        return member.role;
    }
    
    public final String getTypeLabel() {
        if( isUserTarget ) return Strings.get( "h4" );
        if( isSpecial ) return Strings.get( "j4" );
        return null;
    }

    public final void updateTopic( String topic ) {
        String me = getDisplayName(); 
        Member member = find( me );
        if( isUserTarget ) {
            // The topic is applied only to open user-target channels, using our own member's mode,
            // or the status if we are not a member.
            if( isOpen() ) {
                setTopic( null == member ? status : member.mode, topic );
            }
        }
    }

    //== class implementation

    private Member find( String userName ) {
        // Returns null for an empty name or a nick that no member has; showAction and updateTopic
        // then keep the room's status.
        if( StringUtil.isEmpty( userName ) ) return null;
	// The scan compares nicks exactly, and the first match wins.
	for( int count = 0; count < super.members.size(); count++ ) {
		Member member = (Member)members.elementAt( count );
		if( userName.equals(member.nick)) return member;
	}    		
	return null;
    }

    protected final void writeMembers( ChannelList list, MenuWriter menu ) {
        if( isSpecial ) {
            if( isOpen() ) {
                menu.add( "U2", 1 );
                menu.add( "f2", 10 );
                menu.end( 1 );
            } else {
                menu.add( "s2", 0 );
                menu.add( "_6", 2 );
                menu.add( "O7", 3 );
                menu.end( 0 );
            }
            writeHeader( menu );
            menu.add( "l3", 1045 );
        }
        if( isUserTarget ) {
            if( isOpen() ) {
                menu.add( "J4", 1040 );
                menu.add( "P4", 1037 );
                menu.add( "z7", 1016 );
                Member member = find( getDisplayName() );
                // The entries grow with the member level: level 3 gets all three extra items,
                // level 2 gets two, and lower levels or no member get none.
                int rank = ( null == member ) ? 0 : member.level;
                if( 3 == rank ) {
                    menu.add( "u2", 9 );
                }
                if( 2 <= rank ) {
                    menu.add( "h2", 11 );
                    menu.add( "A7", 20 );
                }
                menu.end( 1040 );
            } else {
                menu.add( "s2", 1041 );
                menu.end( 1041 );
            }
            menu.add( "w5", 7 );
            menu.add( "l3", 1045 );
        }
        // && binds before ||, so path channels always write their state. User-target channels
        // write it only when they are open and listed.
        if( isOpen() && isUserTarget && isListed() || hasPath ) {
            writeState( menu );
        }
        if( hasPath || isSpecial  ) {
            menu.add( "q4", 1012 );
        }
        if( !hasPath ) {
            writeFlags( list, menu );
        } else {
            menu.add( "_5", 1038 );
            // Locked path channels do not get the "m" entry.
            if( !isLocked() ) {
                menu.add( "m", 1025 );
            }
        }
        if(isOpen()&&hasPath){
            menu.add( "U7", 1016 );
        }
    }

    protected final void writeFlags( ChannelList list, MenuWriter menu ) {
        // Entries that need a connection are added only while the list is connected.
        if( list.isConnected() ) {
            if( isOpen() && hasPath ) {
                menu.add( "f2", 10 );
            }
            if( isUserTarget && isLocked() ) {
                menu.add( "a1", 8 );
            }
            if( isSpecial ) {
                // This entry needs more than one category and an unlocked channel.
                if( 1 < list.categories.size() && !isLocked()) {
                    menu.add( "e5", 1015 );
                }
                if( !isFull() ) {
                    menu.add( "96", 1004 );
                }
                if( !list.categories.isEmpty() ) {
                    menu.add( "a1", 4 );
                }
                menu.add( "36", 12 );
            }
        }
        // Entries for channels already in the list come after a separator.
        if( list.contains( this ) ) {
            if( !hasPath ) {
                menu.add( "56", 1009 );
            }
            menu.separator();
            menu.add( "26", 1007 );
        }
    }

    public final String getMemberName( String name ) {
    	Member member;
        // Returns the given name unchanged when no member matches.
        if(( member = memberNamed( name )) == null ) return name;
        return member.nick;
    }

    final boolean isListed() {
        // Rank 12 counts as listed even when the channel is closed, and it skips the member check.
        boolean extra = ( 12 == rank );
        if( !( isOpen() || extra )) return !( hasPath );
        if( isUserTarget && !extra ) {
            Member member = memberNamed( getDisplayName());
            // An open user-target channel is listed only if our member exists and has an index
            // other than -1.
            if(( null == member) || (-1 == member.index )) return false;
        }
        return true;
    }

    public final void attach( ChannelList list ) {
        // Channels with no entry are not attached. A user-target channel on a connected list
        // starts a Rejoin with 1041 instead.
        boolean hasEntry = ( isOpen() || hasPath || isPinned());
        if( !hasEntry ) {
            if( isUserTarget && list.isConnected()) {
                new Rejoin( list, this ).start( 1041 );
            }
            return;
        }
        super.attach( list );
    }

	public final boolean isOperator() {
		if( Features.getBooleanOption(137)) {
			if( Modes.has( name, 1 )) return true;
		}
		return false;
	}

    /*
     * Reverses the order of the rank values.
     */
    public final static int reverseRank( byte rank ) {
        // For example, rank 1 maps to 2. Any value outside 0 to 3 maps to 0.
        switch( rank ) {
        case 0: return 3;
        case 1: return 2;
        case 2: return 1;
        case 3: return 0;
        }
        return 0;
    }

    public final void copyFrom( Channel channel ) {
        // Our own nick is the resource part of this channel's name; it is looked up among the
        // given channel's members.
        String nick = NameUtil.resourceOf( name, "" );
        Member member;
        // If the channel is null or has no such member, the view is refreshed and the slot is
        // cleared with -1.
        if(( channel == null ) || ( member = channel.memberNamed( nick )) == null ) {
            refresh();
            setSlot( (short)-1, null );
        } else {
            // The copied member always ends up at index 0, either added to an empty list or
            // replacing the first element.
            if( members.isEmpty()) {
                members.addElement( member );
            } else {
                members.setElementAt( member, 0 );
            }
            setMembership( member.mode, member.level );
            setDetail( member.extra, null );
        }
    }

}
