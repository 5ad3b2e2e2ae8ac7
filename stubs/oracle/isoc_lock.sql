-- STAND-IN for the Oracle database package isoc_lock and the view v_isoc_lock, which the
-- proposal loader's Lock class calls: proposal locks over PostgreSQL's session-level advisory
-- locks, with the return codes of Oracle's DBMS_LOCK.REQUEST (0 granted, 1 held by another
-- session, 4 already held by this session). A lock outlives commit and rollback and lasts until
-- release_prop or the end of the session.
-- Load after src/main/resources/sql/proposals.sql:  psql -d proposals -f isoc_lock.sql

create schema isoc_lock;

-- The lock key of a proposal ID: the bytes of its (at most 7 ASCII) characters, so that
-- v_isoc_lock can read the ID back.
create function isoc_lock.prop_key(p_id varchar) returns bigint language sql immutable as $$
  select ('x' || lpad(encode(convert_to(p_id, 'SQL_ASCII'), 'hex'), 16, '0'))::bit(64)::bigint
$$;

-- The advisory locks held, by key: a bigint key is held as classid (high half), objid (low half)
-- and objsubid 1.
create view isoc_lock.held (pid, key) as
  select pid, (classid::bigint << 32) | objid::bigint
    from pg_locks where locktype = 'advisory' and objsubid = 1 and granted;

create function isoc_lock.request_prop(p_id varchar, out result numeric) language plpgsql as $$
begin
  if exists (select 1 from isoc_lock.held where pid = pg_backend_pid() and key = isoc_lock.prop_key(p_id)) then
    result := 4;  -- advisory locks stack, so a second lock is not taken
  elsif pg_try_advisory_lock(isoc_lock.prop_key(p_id)) then
    result := 0;
  else
    result := 1;
  end if;
end $$;

create function isoc_lock.release_prop(p_id varchar) returns void language plpgsql as $$
begin
  perform pg_advisory_unlock(isoc_lock.prop_key(p_id));
end $$;

-- Who holds which proposal lock: name is 'PROP: ' and the proposal ID.
create view v_isoc_lock (username, name) as
  select a.usename::varchar, 'PROP: ' || convert_from(decode(to_hex(h.key), 'hex'), 'SQL_ASCII')
    from isoc_lock.held h join pg_stat_activity a on a.pid = h.pid;
